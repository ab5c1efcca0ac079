package com.galvorio.callbacks;

import com.galvorio.ui.Sprite;
import com.galvorio.ui.Task;

/**
 * Casts the payload to Sprite and passes it to onPieceChanged, once a filter piece's animation ends.
 */
class PieceChangedAction extends Task {

	final GameBrowser browser; 
	
	PieceChangedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onPieceChanged((Sprite) payload);
	}
	
}
