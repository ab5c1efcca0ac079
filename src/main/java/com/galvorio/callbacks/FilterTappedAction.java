package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Casts the payload to ButtonPanel and passes it to onFilterTapped.
 */
class FilterTappedAction extends Task {

	final GameBrowser browser; 
	
	FilterTappedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onFilterTapped((ButtonPanel) payload);
	}
	
}
