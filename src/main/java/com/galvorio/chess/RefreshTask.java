package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Runs drawCheckmateLines on the board; ignores the payload.
 */
class RefreshTask extends Task {
	final ChessBoard board;

	RefreshTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.drawCheckmateLines();
	}
}
