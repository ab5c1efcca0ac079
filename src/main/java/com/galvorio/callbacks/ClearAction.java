package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Retries the game query after a connection error.
 */
class ClearAction extends Task {

	final GameBrowser browser; 
	
	ClearAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.reload();
	}
	
}
