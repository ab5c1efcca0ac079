package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * When run, this task calls owner.init(), which fires the navigator.
 */
class BackAction extends Task {

	final TitleScreen owner; 
	
	BackAction(TitleScreen owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		owner.init();
	}
	
}
