package com.galvorio.callbacks;

import com.galvorio.ui.Page;
import com.galvorio.ui.Task;

/**
 * Casts the payload to Page and passes it to onScreenClosed.
 */
class ScreenClosedTask extends Task {

	final ChessPuzzles.App app;

	ScreenClosedTask(ChessPuzzles.App app) {
		super();
		this.app = app;
	}

	@Override
	public void execute() {
		app.onScreenClosed((Page) payload);
	}

}
