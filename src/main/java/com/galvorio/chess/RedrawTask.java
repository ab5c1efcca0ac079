/*
 * Task that calls the board's redraw when run and ignores its payload.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class RedrawTask extends Task {
	final ChessBoard board;

	RedrawTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.redraw();
	}
}
