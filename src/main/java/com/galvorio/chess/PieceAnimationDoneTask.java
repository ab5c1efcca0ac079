package com.galvorio.chess;

import com.galvorio.ui.Sprite;
import com.galvorio.ui.Task;

/**
 * Tells the board a piece finished sliding to its square; the payload must be its Sprite.
 */
class PieceAnimationDoneTask extends Task {
	final ChessBoard board;

	/**
	 * Holds the board so the scheduled callback can reach it later.
	 */
	PieceAnimationDoneTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onPieceAnimationDone((Sprite) payload);
	}
}
