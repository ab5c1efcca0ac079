package com.galvorio.chess;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Routes a finished circle drag to the board; the payload must be a CircleView.
 */
class AiMoveTask extends Task {
	final ChessBoard board;

	AiMoveTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.cancelSelection((CircleView) payload);
	}
}
