package com.galvorio.callbacks;

import com.galvorio.ui.TextFieldComponent;
import com.galvorio.ui.Task;

/**
 * Casts the payload to TextFieldComponent and passes it to onGameNoChanged.
 */
class GameNoChangedAction extends Task {

	final GameBrowser browser; 
	
	GameNoChangedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onGameNoChanged((TextFieldComponent) payload);
	}
	
}
