/*
 * Task that calls the timer's tick, which schedules the next TickTask.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class TickTask extends Task {
	final GameTimer timer;

	TickTask(GameTimer timer) {
		this.timer = timer;
	}

	@Override
	public void execute() {
		timer.tick();
	}
}
