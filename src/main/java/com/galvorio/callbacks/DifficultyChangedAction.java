package com.galvorio.callbacks;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

/**
 * Casts the payload to Box and passes it to onDifficultyChanged (the Difficulty box).
 */
class DifficultyChangedAction extends Task {

	final GameBrowser browser; 
	
	DifficultyChangedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onDifficultyChanged((Box) payload);
	}
	
}
