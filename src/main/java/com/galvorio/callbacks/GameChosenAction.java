package com.galvorio.callbacks;

import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Task;

/**
 * Casts the payload to KeyValueStore (the tapped game's row) and passes it to onGameChosen.
 */
class GameChosenAction extends Task {

	final GameBrowser browser; 
	
	GameChosenAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onGameChosen((KeyValueStore) payload);
	}
	
}
