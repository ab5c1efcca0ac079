package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Opens the full version page from a game's lock notice. The payload is the notice's ControlGroup,
 * so the page's own panel is passed to showFullVersion.
 */
class FullVersionNoticeAction extends Task {

	final GameBrowser browser; 
	
	FullVersionNoticeAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.showFullVersion(browser.getContent());
	}
	
}
