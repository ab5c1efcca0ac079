package com.galvorio.chess;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

/**
 * Forwards drag release to the board; the payload must be a TouchState.
 */
class OptionRemoveTask extends Task {
	final ChessBoard board;

	OptionRemoveTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onDragEnded((TouchState) payload);
	}
}
