package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Casts the payload to ButtonPanel and passes it to showFilterHelp (the lite version banner).
 */
class RemoveAction extends Task {

	final GameBrowser browser; 
	
	RemoveAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.showFilterHelp((ButtonPanel) payload);
	}
	
}
