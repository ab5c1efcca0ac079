package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import java.util.ArrayList;

/**
 * Weighs one move of the losing side by how hard it makes the win for the other side. Call
 * analyseMoves first, then computeLevelScore, computeMoveScore, computeAccuracyPenalty (or
 * resetAccuracyPenalty) and computeFinalScore. Every weight is above 0 and at most 1, so the final
 * score is too.
 */
public class ScoreCalculator {

	private MoveState move;
	private ArrayList<MoveState> moves;
	private int matchCount;
	private float accuracy;
	private float levelScore;
	private float moveScore;
	private float accuracyPenalty;
	private float finalScore;

	public MoveState getMove() {
		return move;
	}

	public void setMove(MoveState move) {
		this.move = move;
	}

	/**
	 * The winning side's scored replies to the move.
	 */
	public void setMoves(ArrayList<MoveState> moves) {
		this.moves = moves;
	}

	/**
	 * matchCount is the number of replies that keep the fastest mate, and accuracy the share of
	 * replies that still win. Fewer of either makes the move harder to answer. Replies 1, 1, 3, 0
	 * give a match count of 2 and an accuracy of 0.75.
	 */
	public void analyseMoves() {
		int best = ChessPuzzles.getBestScore(moves);
		int winning = 0;
		matchCount = 0;
		accuracy = 0;
		for (int i = 0; i < moves.size(); i++) {
			int count = moves.get(i).getCount();
			if (count > 0)
				winning++;
			if (count == best)
				matchCount++;
		}
		if (moves.size() > 0)
			accuracy = (float) winning / moves.size();
	}

	/**
	 * The longest resistance, bestScore, gives 1, and the quickest loss among the moves, maxCount,
	 * the least. With bestScore -12 and maxCount -10, a move mated in 11 gives 2/3.
	 */
	public void computeLevelScore(int bestScore, int maxCount) {
		levelScore = (float) (maxCount - move.getCount() + 1) / (maxCount - bestScore + 1);
	}

	/**
	 * The fewest matches, minMatches, give 1, and the most, maxMatches, the least.
	 */
	public void computeMoveScore(int minMatches, int maxMatches) {
		moveScore = (float) (maxMatches - matchCount + 1) / (maxMatches - minMatches + 1);
	}

	public void resetAccuracyPenalty() {
		accuracyPenalty = 1;
	}

	/**
	 * Each standard deviation of accuracy above the minimum divides the weight once more: one
	 * deviation above gives 1/2, two give 1/3. With no spread there is no penalty.
	 */
	public void computeAccuracyPenalty(float minAccuracy, float stdDev) {
		accuracyPenalty = 1;
		if (stdDev > 0)
			accuracyPenalty = 1 / (1 + (accuracy - minAccuracy) / stdDev);
	}

	public void computeFinalScore() {
		finalScore = levelScore * moveScore * accuracyPenalty;
	}

	public float getFinalScore() {
		return finalScore;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public float getAccuracy() {
		return accuracy;
	}

}
