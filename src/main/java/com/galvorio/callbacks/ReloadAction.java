package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Retries the game query after a connection error.
 */
class ReloadAction extends Task {

	final GameBrowser browser; 
	
	ReloadAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.reload();
	}
	
}
