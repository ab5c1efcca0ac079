package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Runs placeClocks on the board at each timer notify; ignores the payload.
 */
class PlaceClocksTask extends Task {
	final ChessBoard board;

	PlaceClocksTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.placeClocks();
	}
}
