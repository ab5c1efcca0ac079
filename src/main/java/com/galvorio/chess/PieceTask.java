package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Plays the selection animation for the Piece given as payload.
 */
class PieceTask extends Task {
	final ChessBoard board;

	PieceTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.animatePieceToSquare((Piece) payload);
	}
}
