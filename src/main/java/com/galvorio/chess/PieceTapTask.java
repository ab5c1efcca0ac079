package com.galvorio.chess;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

/**
 * Forwards touch-down on a piece; the payload must be a TouchState.
 */
class OptionToggleTask extends Task {
	final ChessBoard board;

	OptionToggleTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onPieceTapped((TouchState) payload);
	}
}
