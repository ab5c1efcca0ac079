package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Runs placeClocks on the board; ignores the payload.
 */
class ResetBoardTask extends Task {
	final ChessBoard board;

	ResetBoardTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.placeClocks();
	}
}
