package com.galvorio.callbacks;

import com.galvorio.ui.TouchState;
import com.galvorio.ui.Task;

/**
 * Casts the payload to TouchState and passes it to onDrop.
 */
class ValueRemovedAction extends Task {

	final GameBrowser browser; 
	
	ValueRemovedAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onDrop((TouchState) payload);
	}
	
}
