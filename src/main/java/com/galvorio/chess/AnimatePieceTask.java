package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Slides the Piece given as payload to its square (the rook of a castling move).
 */
class AnimatePieceTask extends Task {
	final ChessBoard board;

	AnimatePieceTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.animatePieceToSquare((Piece) payload);
	}
}
