package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Opens the full version page from a game's lock notice. The payload is the notice's ControlGroup,
 * so the page's own panel is passed to showFilterHelp.
 */
class DeselectAction extends Task {

	final GameBrowser browser; 
	
	DeselectAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.showFilterHelp(browser.getContent());
	}
	
}
