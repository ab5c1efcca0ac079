package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Fills the game mode panel when it is rebuilt.
 */
class PopulateGameModesAction extends Task {

	final GameBrowser browser; 
	
	PopulateGameModesAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.populateGameModes();
	}
	
}
