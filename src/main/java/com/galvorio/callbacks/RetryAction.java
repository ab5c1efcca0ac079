package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * When run, this task calls owner.retry(), which fires the retry listener.
 */
class RetryAction extends Task {

	final ConnectionErrorScreen owner; 
	
	RetryAction(ConnectionErrorScreen owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.retry();
	}
	
}
