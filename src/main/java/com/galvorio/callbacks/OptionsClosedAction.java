package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Refreshes the browser when the options page closes.
 */
class OptionsClosedAction extends Task {

	final GameBrowser browser; 
	
	OptionsClosedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onOptionsClosed();
	}
	
}
