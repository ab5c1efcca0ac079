package com.galvorio.chess;

import com.galvorio.ui.Trigger;

import java.util.ArrayList;

/**
 * Per-game state: one Board per side, selection, move count and history, with timing delegated to
 * the shared ChessRules context.
 */
public class GameState {
	private GameStatus phase;
	private boolean flipped;
	private Position selection;
	private MoveState moveState;
	private int moveCount;
	private boolean finished = false;
	private Board firstBag = new Board();
	private Board secondBag;
	private ArrayList history;

	public GameState() {
		// firstBag is the non-white side and secondBag the white side; flipped picks which one is
		// current.
		firstBag.setWhite(false);
		secondBag = new Board();
		secondBag.setWhite(true);
		history = new ArrayList();
		resetState();
	}

	/**
	 * Also resets the shared timer and both boards. Flipped returns to true, so white's board is
	 * current again.
	 */
	public void resetState() {
		phase = GameStatus.NONE;
		moveCount = 0;
		history.clear();
		flipped = true;
		ChessRules.getContext().reset();
		firstBag.resetPieces();
		secondBag.resetPieces();
	}

	public void setAnimation(GameStatus gameStatus) {
		phase = gameStatus;

	}

	public void setSelection(Position selection) {
		this.selection = selection;

	}

	public void setMoveState(MoveState moveState) {
		this.moveState = moveState;
	}

	public void setAnimation(Trigger trigger) {
		ChessRules.getContext().setAnimation(trigger);
	}

	public void addHistory(String move) {
		history.add(move);
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public GameStatus getPhase() {
		return phase;
	}

	/**
	 * Forwarded as the timer's running flag, so true stops tick counting.
	 */
	public void setMuted(boolean running) {
		ChessRules.getContext().setRunning(running);
	}

	public void incrementMoveCount() {
		moveCount++;
	}

	/**
	 * No lower bound, so calling this at zero gives -1.
	 */
	public void decrementMoveCount() {
		moveCount--;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public Board getCurrentBag() {
		return flipped ? secondBag : firstBag;
	}

	public Board getOtherBag() {
		return flipped ? firstBag : secondBag;
	}

	public Board getFirstBag() {
		return firstBag;
	}

	public Board getSecondBag() {
		return secondBag;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public boolean isFinished() {
		return finished;
	}

	public Position getSelection() {
		return selection;
	}

	public long getElapsedTime() {
		return ChessRules.getContext().getBlackTicks();
	}

	public long getBestTime() {
		return ChessRules.getContext().getWhiteTicks();
	}

	/**
	 * While flipped, the timer counts black's ticks.
	 */
	public void applyFlipSetting() {
		ChessRules.getContext().setBlackTurn(flipped);
	}

	public MoveState getMoveState() {
		return moveState;
	}

	public void undoLastMove() {
		// Does nothing on empty history.
		if (history.size() > 0)
			history.remove(history.size() - 1);
	}

	public ArrayList getHistory() {
		return history;
	}
}
