/*
 * Task that passes its inherited payload, cast to a ButtonControl, to the full-version screen's
 * close handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class CloseAction extends Task {

	final FullVersionScreen screen; 
	
	CloseAction(FullVersionScreen screen) {
		super();
		this.screen = screen;
	}
	
	@Override
	public void execute() {
		screen.onCloseClicked((ButtonControl) payload);
	}
	
}
