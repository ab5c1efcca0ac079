package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Casts the payload to ButtonControl and passes it to onMenuPressed.
 */
class MenuAction extends Task {

	final MenuScreen screen;

	MenuAction(MenuScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void execute() {
		screen.onMenuPressed((ButtonControl) payload);
	}

}
