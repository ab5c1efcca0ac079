package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes it to onQueryResult.
 */
class ResultAction extends Task {

	final GameBrowser browser; 
	
	ResultAction(GameBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void execute() {
		browser.onQueryResult((QueryResult) payload);
	}
	
}
