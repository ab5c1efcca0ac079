package com.galvorio.callbacks;

import com.galvorio.ui.TouchState;
import com.galvorio.ui.Task;

/**
 * Casts the payload to TouchState and passes it to onDrop.
 */
class DropAction extends Task {

	final GameBrowser browser; 
	
	DropAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onDrop((TouchState) payload);
	}
	
}
