package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Casts the payload to ButtonPanel and passes it to showFullVersion (the lite version banner).
 */
class FullVersionBannerAction extends Task {

	final GameBrowser browser; 
	
	FullVersionBannerAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.showFullVersion((ButtonPanel) payload);
	}
	
}
