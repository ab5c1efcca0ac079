package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes it to onGamesLoaded.
 */
class GamesLoadedAction extends Task {

	final GameBrowser browser; 
	
	GamesLoadedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onGamesLoaded((QueryResult) payload);
	}
	
}
