package com.galvorio.chess;

import com.galvorio.ui.Sprite;
import com.galvorio.ui.Task;

/**
 * Routes a tap on a sprite to the board; the payload must be a Sprite.
 */
class MenuSetupTask extends Task {
	final ChessBoard board;

	/**
	 * Holds the board so the scheduled callback can reach it later.
	 */
	MenuSetupTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onPieceAnimationDone((Sprite) payload);
	}
}
