package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Fills the filter panel when it is rebuilt.
 */
class PopulateFilterAction extends Task {

	final GameBrowser browser; 
	
	PopulateFilterAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.populateFilter();
	}
	
}
