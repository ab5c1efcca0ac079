package com.galvorio.callbacks;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

/**
 * Casts the payload to Box and passes it to onPlayedChanged (the Played box).
 */
class PlayedChangedAction extends Task {

	final GameBrowser browser; 
	
	PlayedChangedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onPlayedChanged((Box) payload);
	}
	
}
