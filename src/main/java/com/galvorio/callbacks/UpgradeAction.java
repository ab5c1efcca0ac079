/*
 * Task that passes its inherited payload, cast to a ButtonControl, to the full-version screen's
 * upgrade handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class UpgradeAction extends Task {

	final FullVersionScreen screen; 
	
	UpgradeAction(FullVersionScreen screen) {
		super();
		this.screen = screen;
	}
	
	@Override
	public void execute() {
		screen.onUpgradeClicked((ButtonControl) payload);
	}
	
}
