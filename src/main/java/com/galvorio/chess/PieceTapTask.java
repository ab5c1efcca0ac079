/*
 * Task that passes the tap's TouchState payload to the board's onPieceTapped; any other payload
 * type fails the cast.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

class PieceTapTask extends Task {
	final ChessBoard board;

	PieceTapTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.onPieceTapped((TouchState) payload);
	}
}
