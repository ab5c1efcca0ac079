/*
 * Task that passes its TouchState payload to the board's onDragMoved when run.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

class DragMoveTask extends Task {
	final ChessBoard board;

	DragMoveTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onDragMoved((TouchState) payload);
	}
}
