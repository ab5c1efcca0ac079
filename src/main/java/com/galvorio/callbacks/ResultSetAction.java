package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes the rows of the batch query to the loader's onQueryResult.
 */
class ResultSetAction extends Task {

	final BestMovesLoader owner;

	ResultSetAction(BestMovesLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.onQueryResult((QueryResult) payload);
	}

}
