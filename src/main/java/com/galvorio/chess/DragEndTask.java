/*
 * Task that passes its TouchState payload to the board's onDragEnded when run.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

class DragEndTask extends Task {
	final ChessBoard board;

	DragEndTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onDragEnded((TouchState) payload);
	}
}
