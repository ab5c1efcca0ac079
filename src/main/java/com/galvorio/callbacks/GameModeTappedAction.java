package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Casts the payload to ButtonPanel and passes it to onGameModeTapped.
 */
class GameModeTappedAction extends Task {

	final GameBrowser browser; 
	
	GameModeTappedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onGameModeTapped((ButtonPanel) payload);
	}
	
}
