package com.galvorio.chess;

import com.galvorio.ui.Task;

/**
 * Promotes the waiting pawn to the piece whose letter is the String payload.
 */
class PromotionChoiceTask extends Task {
	final ChessBoard board;

	PromotionChoiceTask(ChessBoard board) {
		this.board = board;
	}

	@Override
	public void execute() {
		board.promoteTo((String) payload);
	}
}
