package com.galvorio.callbacks;

import com.galvorio.ui.TouchState;
import com.galvorio.ui.Task;

/**
 * Casts the payload to TouchState and passes it to onDrag.
 */
class DragAction extends Task {

	final GameBrowser browser; 
	
	DragAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onDrag((TouchState) payload);
	}
	
}
