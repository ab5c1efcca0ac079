package com.galvorio.callbacks;

import com.galvorio.ui.Task;
import java.util.HashMap;

/**
 * Casts the payload to HashMap and passes it to the loader's onRemoteResult.
 */
class HashMapAction extends Task {

	final BestMovesLoader owner; 
	
	HashMapAction(BestMovesLoader owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.onRemoteResult((HashMap) payload);
	}
	
}
