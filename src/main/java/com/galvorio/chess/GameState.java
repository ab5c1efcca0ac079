package com.galvorio.chess;

import com.galvorio.ui.Trigger;

import java.util.ArrayList;

/**
 * Per-game state: one Board per side, enPassantSquare, move count and history, with timing delegated to
 * the shared ChessRules context.
 */
public class GameState {
	private GameStatus phase;
	private boolean whiteToMove;
	private Position enPassantSquare;
	private MoveState moveState;
	private int moveCount;
	private boolean finished = false;
	private Board blackBag = new Board();
	private Board whiteBag;
	private ArrayList history;

	public GameState() {
		// blackBag is the non-white side and whiteBag the white side; whiteToMove picks which one is
		// current.
		blackBag.setWhite(false);
		whiteBag = new Board();
		whiteBag.setWhite(true);
		history = new ArrayList();
		resetState();
	}

	/**
	 * Also resets the shared timer and both boards. whiteToMove returns to true, so white's board is
	 * current again.
	 */
	public void resetState() {
		phase = GameStatus.NONE;
		moveCount = 0;
		history.clear();
		whiteToMove = true;
		ChessRules.getContext().reset();
		blackBag.resetPieces();
		whiteBag.resetPieces();
	}

	public void setPhase(GameStatus gameStatus) {
		phase = gameStatus;

	}

	public void setEnPassantSquare(Position enPassantSquare) {
		this.enPassantSquare = enPassantSquare;

	}

	public void setMoveState(MoveState moveState) {
		this.moveState = moveState;
	}

	public void setTimerListener(Trigger trigger) {
		ChessRules.getContext().setTickListener(trigger);
	}

	public void addHistory(String move) {
		history.add(move);
	}

	public void setWhiteToMove(boolean whiteToMove) {
		this.whiteToMove = whiteToMove;
	}

	public GameStatus getPhase() {
		return phase;
	}

	/**
	 * Forwarded as the timer's paused flag, so true stops tick counting.
	 */
	public void setTimerPaused(boolean paused) {
		ChessRules.getContext().setPaused(paused);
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
		return whiteToMove ? whiteBag : blackBag;
	}

	public Board getOtherBag() {
		return whiteToMove ? blackBag : whiteBag;
	}

	public Board getBlackBag() {
		return blackBag;
	}

	public Board getWhiteBag() {
		return whiteBag;
	}

	public boolean isWhiteToMove() {
		return whiteToMove;
	}

	public boolean isFinished() {
		return finished;
	}

	public Position getEnPassantSquare() {
		return enPassantSquare;
	}

	public long getWhiteTime() {
		return ChessRules.getContext().getWhiteTicks();
	}

	public long getBlackTime() {
		return ChessRules.getContext().getBlackTicks();
	}

	/**
	 * While whiteToMove, the timer counts white's ticks.
	 */
	public void syncTimerTurn() {
		ChessRules.getContext().setWhiteTurn(whiteToMove);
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
