package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

/**
 * Casts the payload to QueryResult and passes the rows of the batch query to the loader's
 * onBatchQueryResult.
 */
class BatchQueryResultAction extends Task {

	final BestMovesLoader owner;

	BatchQueryResultAction(BestMovesLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.onBatchQueryResult((QueryResult) payload);
	}

}
