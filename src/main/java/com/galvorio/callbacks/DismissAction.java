package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Refreshes the browser when the user or the options change.
 */
class DismissAction extends Task {

	final GameBrowser browser; 
	
	DismissAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.init();
	}
	
}
