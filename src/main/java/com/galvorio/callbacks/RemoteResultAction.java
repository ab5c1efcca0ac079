/*
 * Task that passes its inherited payload, cast to a HashMap, to the owning BestMovesLoader's
 * onRemoteResult.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;
import java.util.HashMap;

class RemoteResultAction extends Task {

	final BestMovesLoader owner; 
	
	RemoteResultAction(BestMovesLoader owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.onRemoteResult((HashMap) payload);
	}
	
}
