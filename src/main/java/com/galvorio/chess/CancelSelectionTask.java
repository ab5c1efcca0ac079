package com.galvorio.chess;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Cancels the selection when the board-wide circle is tapped; the payload must be a CircleView.
 */
class CancelSelectionTask extends Task {
	final ChessBoard board;

	CancelSelectionTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.cancelSelection((CircleView) payload);
	}
}
