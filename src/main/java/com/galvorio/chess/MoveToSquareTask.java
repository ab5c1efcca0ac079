package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Moves the selected piece to the tapped hint square given as the Position payload.
 */
class MoveToSquareTask extends Task {
	final ChessBoard board;

	MoveToSquareTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.moveSelectedTo((Position) payload);
	}
}
