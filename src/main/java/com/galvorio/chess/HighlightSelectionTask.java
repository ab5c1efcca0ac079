package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Runs highlightSelection on the board; ignores the payload.
 */
class FinishTurnTask extends Task {
	final ChessBoard board;

	FinishTurnTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.highlightSelection();
	}
}
