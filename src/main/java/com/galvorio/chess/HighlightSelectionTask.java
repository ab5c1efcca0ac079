/*
 * Task that runs the board's highlightSelection when run and ignores its payload.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class HighlightSelectionTask extends Task {
	final ChessBoard board;

	HighlightSelectionTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.highlightSelection();
	}
}
