package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Loads the board position described by the String payload.
 */
class LabelTask extends Task {
	final ChessBoard board;

	LabelTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.promoteTo((String) payload);
	}
}
