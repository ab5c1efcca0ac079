package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Runs drawCheckmateLines on the board; ignores the payload.
 */
class DrawCheckmateLinesTask extends Task {
	final ChessBoard board;

	DrawCheckmateLinesTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.drawCheckmateLines();
	}
}
