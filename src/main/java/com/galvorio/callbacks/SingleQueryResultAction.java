package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes the single-position query to the loader's
 * onSingleQueryResult.
 */
class SingleQueryResultAction extends Task {

	final BestMovesLoader owner;

	SingleQueryResultAction(BestMovesLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.onSingleQueryResult((QueryResult) payload);
	}

}
