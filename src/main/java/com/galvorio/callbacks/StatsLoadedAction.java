package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes it to the app's onStatsLoaded.
 */
class StatsLoadedAction extends Task {

	final ChessPuzzles.App app; 
	
	StatsLoadedAction(ChessPuzzles.App app) {
		super();
		this.app = app;
	}
	
	@Override
	public void execute() {
		app.onStatsLoaded((QueryResult) payload);
	}
	
}
