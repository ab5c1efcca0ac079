package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Fills the filter panel when it is rebuilt.
 */
class ShowAction extends Task {

	final GameBrowser browser; 
	
	ShowAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.refresh();
	}
	
}
