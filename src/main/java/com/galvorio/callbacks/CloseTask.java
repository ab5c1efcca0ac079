/*
 * Task whose execute passes its payload, cast to a button control, to the owning summary screen's
 * onClose.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class CloseTask extends Task {

	final GameSummaryScreen owner;

	CloseTask(GameSummaryScreen owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.onClose((ButtonControl) payload);
	}
}
