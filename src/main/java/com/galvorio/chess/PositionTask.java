package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Drops the held piece on the square given as the Position payload.
 */
class PositionTask extends Task {
	final ChessBoard board;

	PositionTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.moveSelectedTo((Position) payload);
	}
}
