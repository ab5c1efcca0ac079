package com.galvorio.callbacks;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

/**
 * Casts the payload to Box and passes it to onModeChanged.
 */
class ModeChangedAction extends Task {

	final GameBrowser browser; 
	
	ModeChangedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onModeChanged((Box) payload);
	}
	
}
