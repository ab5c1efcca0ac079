/*
 * Chooses one reply move from a candidate list and delivers it through the resultSink trigger, or
 * fires fallback when none can be picked. selectMove reads the best score of the candidates and
 * branches on its sign. A positive score picks at random among the best moves at once. A zero or
 * negative score plays each filtered move on a board built from fen and squares, keys the
 * resulting positions by FEN, and hands them to a BestMovesLoader. The loader's callback then runs
 * buildDrawingPairings or buildLosingPairings, which score each position, drop weak ones and make
 * a weighted random pick in queuePairing. candidates, fen, squares, resultSink and fallback must
 * be set before selectMove runs, and phase decides which evaluator type the pairings list holds.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.GameState;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Trigger;

import java.util.ArrayList;
import java.util.HashMap;

public class PairingEngine {

	/**
	 * Receives the chosen MoveState through setResult and is then fired.
	 */
	private Trigger resultSink;
	/**
	 * Fired when queuePairing ends with a null pick, and also handed to the loader as its failure
	 * sink.
	 */
	private Trigger fallback;
	private String fen;
	private ArrayList<MoveState> candidates;
	private ArrayList<ArrayList<Piece>> squares;
	/**
	 * Passed to computeRepeatMultiplier for every drawing frame.
	 */
	private ArrayList<String> history;
	/**
	 * Chooses the pawn letter looked for in fen and is passed to each PositionEvaluator.evaluate.
	 */
	private boolean lowerCase;
	/**
	 * When set, pairLosers adds no bonus to the rating cap.
	 */
	private boolean exercise;
	private int bestScore;
	private PairingPhase phase;
	/**
	 * Both maps are replaced on every submitPairings call, so they only describe the latest batch.
	 */
	private HashMap<String, MoveState> pairingByKey;
	private HashMap<String, ArrayList<ArrayList<Piece>>> squaresByKey;
	/**
	 * Raw list so that it can hold either PositionEvaluator (DRAWING) or ScoreCalculator (LOSING)
	 * objects.
	 */
	private ArrayList pairings;

	// Weighted random pick: each entry's score is its share of maxScore.
	private MoveState pickByWeight(ArrayList<?> source, float maxScore) {
		// Example: scores 2, 3 and 5 with maxScore 10 and a threshold of 4 give cumulative 2, then
		// 5, so the second entry is returned.
		float threshold = AppHelper.randomFloat(0, maxScore);
		float cumulative = 0;
		for (int i = 0; i < source.size(); i++) {
			// The element type follows the phase: PositionEvaluator in DRAWING, ScoreCalculator
			// otherwise. It must match what pairings currently holds.
			if (phase == PairingPhase.DRAWING) {
				PositionEvaluator frame = (PositionEvaluator) source.get(i);
				cumulative += frame.getScore();
				if (cumulative >= threshold)
					return frame.getMove();
			} else {
				ScoreCalculator calc = (ScoreCalculator) source.get(i);
				cumulative += calc.getFinalScore();
				if (cumulative >= threshold)
					return calc.getMove();
			}
		}
		// Reached when the running sum never meets the threshold, for example with an empty list.
		return null;
	}

	/**
	 * Keeps, in their original order, the candidates whose getCount is at most maxRating.
	 */
	private ArrayList<MoveState> filterByRating(int maxRating) {
		ArrayList<MoveState> result = new ArrayList<MoveState>();
		for (int i = 0; i < candidates.size(); i++) {
			MoveState item = candidates.get(i);
			if (item.getCount() <= maxRating)
				result.add(item);
		}
		return result;
	}

	private void queuePairing(float totalScore) {
		MoveState pick;
		if (totalScore == 0) {
			// When every score is zero a weighted draw cannot tell the entries apart, so an index
			// over the whole list is picked instead.
			int index = AppHelper.randomInt(0, pairings.size() - 1);
			if (phase == PairingPhase.DRAWING)
				pick = ((PositionEvaluator) pairings.get(index)).getMove();
			else
				pick = ((ScoreCalculator) pairings.get(index)).getMove();
		} else
			pick = pickByWeight(pairings, totalScore);
		// A null pick fires fallback, and resultSink is not fired.
		if (pick == null)
			fallback.fire();
		else {
			resultSink.setResult(pick);
			resultSink.fire();
		}
	}

	private void submitPairings(ArrayList<MoveState> moves, Trigger callback) {
		// The shared rules context is locked only while the board is loaded from fen and the piece
		// references are refreshed.
		ChessRules.getContext().setLocked(true);
		GameState state = new GameState();
		ChessRules.loadFen(state, fen);
		ChessRules.refreshPieceRefs(state, squares);
		ChessRules.getContext().setLocked(false);
		pairingByKey = new HashMap<String, MoveState>();
		squaresByKey = new HashMap<String, ArrayList<ArrayList<Piece>>>();
		for (int i = 0; i < moves.size(); i++) {
			MoveState move = moves.get(i);
			PieceSlot origin = ChessRules.getTileAt(move.getStartPosition(), squares);
			// Moves whose start tile holds no piece produce no key and never reach the loader.
			if (origin.isEmpty())
				continue;
			Piece mover = origin.getPiece();
			ChessRules.makeMove(mover, move.getEndPosition(), state, squares, null);
			// The side to move is toggled before the FEN is read, so each key carries the turn
			// that follows the move.
			state.setWhiteToMove(!state.isWhiteToMove());
			if (move.isPromotion())
				ChessRules.promote(mover, ChessRules.createPiece(move.getPromotionType()), state, squares);
			String key = ChessRules.positionToFen(state, squares);
			// pairingByKey uses the FEN with move numbers stripped, while squaresByKey uses the
			// full FEN. findSquaresByKey bridges the two.
			pairingByKey.put(ChessRules.stripMoveNumbers(key), move);
			// If two moves lead to the same stripped FEN, the later move overwrites the earlier
			// one in pairingByKey.
			squaresByKey.put(key, ChessRules.copyTiles(squares));
			// Restores state and squares so that every move in the loop is played from the same
			// starting position.
			ChessRules.undoMove(state, squares);
		}
		BestMovesLoader loader = new BestMovesLoader();
		loader.setResultSink(callback);
		loader.setFailureSink(fallback);
		loader.setSquaresByFen(squaresByKey);
		loader.queryBatch();
	}

	/**
	 * Linear scan that returns the board copy whose full FEN strips to key, or null when there is
	 * none.
	 */
	private ArrayList<ArrayList<Piece>> findSquaresByKey(String key) {
		ArrayList<String> keys = new ArrayList<String>(squaresByKey.keySet());
		for (int i = 0; i < keys.size(); i++) {
			String entry = keys.get(i);
			if (ChessRules.stripMoveNumbers(entry).equals(key))
				return squaresByKey.get(entry);
		}
		return null;
	}

	/**
	 * Example: for e7e8=Q, e7e8=N and Nf3 the knight promotion is dropped. Without any queen
	 * promotion, every move is kept.
	 */
	private ArrayList<MoveState> filterQueens(ArrayList<MoveState> moves) {
		ArrayList<MoveState> winningMoves = new ArrayList<MoveState>();
		boolean queenFound = false;
		for (int i = 0; i < moves.size() && !queenFound; i++) {
			MoveState move = moves.get(i);
			if (move.isPromotion() && move.getPromotionType() == PieceType.QUEEN)
				queenFound = true;
		}
		for (int i = 0; i < moves.size(); i++) {
			MoveState move = moves.get(i);
			if (!move.isPromotion())
				winningMoves.add(move);
			else {
				if (queenFound && move.getPromotionType() == PieceType.QUEEN)
					winningMoves.add(move);
				else
					if (!queenFound)
						winningMoves.add(move);
			}
		}
		return winningMoves;
	}

	private void pairWinners() {
		phase = PairingPhase.WINNING;
		ArrayList<MoveState> winningMoves = ChessPuzzles.getBestMoves(candidates, bestScore);
		winningMoves = filterQueens(winningMoves);
		// The pick is uniform over the filtered list and is fired straight away, with no loader
		// round trip.
		MoveState pick = winningMoves.get(AppHelper.randomInt(0, winningMoves.size() - 1));
		resultSink.setResult(pick);
		resultSink.fire();
	}

	private void pairDrawers() {
		phase = PairingPhase.DRAWING;
		ArrayList<MoveState> drawingMoves = ChessPuzzles.getBestMoves(candidates, 0);
		Trigger response = new Trigger();
		// DrawingCallback routes the loader's result map to buildDrawingPairings.
		response.setArgument(this);
		response.setAction(new ActionWrapper(new DrawingCallback(this)));
		submitPairings(drawingMoves, response);
	}

	private void pairLosers() {
		phase = PairingPhase.LOSING;
		int bonus = 0;
		// Widens the rating cap outside exercises once bestScore is -5 or lower. The ranges are
		// -9..-5 gives +1, -14..-10 gives +2, -29..-15 gives +3, and -30 or lower gives +4.
		// Example: bestScore -12 gets bonus 2, so the cap is -10.
		if ((bestScore <= -5) && !exercise) {
			if (bestScore > -10)
				bonus = 1;
			else if (bestScore > -15)
				bonus = 2;
			else {
				if (bestScore > -30)
					bonus = 3;
				else
					bonus = 4;
			}
		}
		bonus += bestScore;
		// When bestScore is between -4 and -1, or in an exercise, the bonus stays 0 and the cap
		// equals bestScore.
		ArrayList<MoveState> losingMoves = filterByRating(bonus);
		Trigger response = new Trigger();
		response.setArgument(this);
		// LosingCallback routes the loader's result map to buildLosingPairings.
		response.setAction(new ActionWrapper(new LosingCallback(this)));
		submitPairings(losingMoves, response);
	}

	// Returns true when all entries share one match count and some were dropped,
	// so another pass over the remaining entries is worthwhile.
	private boolean normalizePairings() {
		boolean reduced = true;
		int maxMatches = -1;
		float totalFinalScore = 0;
		int minMatches = -1, maxCount = 0;
		float minAccuracy = -1, cumulativeAccuracy = 0;
		float standardDeviation = 0;
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			// maxCount is the largest getCount among the positions and is passed to
			// computeLevelScore.
			int count = calc.getMove().getCount();
			if ((maxCount == 0) || (count > maxCount))
				maxCount = count;
		}
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			calc.computeLevelScore(bestScore, maxCount);
			// Match counts and accuracy are read after computeLevelScore, and their extremes feed
			// the move and accuracy scores below.
			if ((minMatches < 0) || (calc.getMatchCount() < minMatches))
				minMatches = calc.getMatchCount();
			if ((maxMatches < 0) || (calc.getMatchCount() > maxMatches))
				maxMatches = calc.getMatchCount();
			if ((minAccuracy < 0) || (calc.getAccuracy() < minAccuracy))
				minAccuracy = calc.getAccuracy();
		}
		int usableEntries = 0;
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			if (calc.getAccuracy() > minAccuracy)
				usableEntries += 1;
		}
		// When fewer than two entries beat the minimum accuracy, the mean and deviation use every
		// entry. Example: accuracies 0.2, 0.2 and 0.5 give one usable entry, so the mean is taken
		// over all three, which is 0.3.
		boolean fallbackAll = (usableEntries < 2);
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			if (!fallbackAll && !(calc.getAccuracy() > minAccuracy))
				continue;
			cumulativeAccuracy = cumulativeAccuracy + calc.getAccuracy();
		}
		if (fallbackAll)
			usableEntries = pairings.size();
		float meanAccuracy = cumulativeAccuracy / usableEntries;
		cumulativeAccuracy = 0;
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			calc.computeMoveScore(minMatches, maxMatches);
			if (fallbackAll || (calc.getAccuracy() > minAccuracy)) {
				cumulativeAccuracy = cumulativeAccuracy + AppHelper.power(calc.getAccuracy() - meanAccuracy, 2);
			}
		}
		// Divides by the number of entries used rather than by one less, so this is a population
		// deviation.
		standardDeviation = AppHelper.squareRoot((cumulativeAccuracy / usableEntries));
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			// Entries at the minimum accuracy get their accuracy penalty reset rather than computed,
			// unless every entry is being used.
			if (!fallbackAll && !(calc.getAccuracy() > minAccuracy))
				calc.resetAccuracyPenalty();
			else
				calc.computeAccuracyPenalty(minAccuracy, standardDeviation);
			calc.computeFinalScore();
			totalFinalScore = totalFinalScore + calc.getFinalScore();
		}
		ArrayList<ScoreCalculator> filtered = new ArrayList<ScoreCalculator>();
		// Entries whose final score is below 5% of the total are dropped.
		float threshold = (totalFinalScore * .05f);
		boolean queenPresent = false;
		for (int i = 0; (!queenPresent && (i < pairings.size())); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			if (calc.getMove().isPromotion() && (calc.getMove().getPromotionType() == PieceType.QUEEN))
				queenPresent = true;
		}
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			if (calc.getFinalScore() >= threshold) {
				// When any queen promotion is present, the other promotions are dropped, which
				// mirrors filterQueens.
				if (!queenPresent || !calc.getMove().isPromotion() || (calc.getMove().getPromotionType() == PieceType.QUEEN))
					filtered.add(calc);
			}
		}
		reduced = (minMatches == maxMatches) && (pairings.size() > filtered.size()) ? reduced : false;
		// The survivors replace pairings, so a second call recomputes every statistic on the
		// reduced set.
		pairings = filtered;
		return reduced;
	}

	public void selectMove() {
		// bestScore is kept here because pairWinners, pairLosers and normalizePairings read it.
		bestScore = ChessPuzzles.getBestScore(candidates);
		// The sign of bestScore selects the phase, from positive through zero to negative.
		if (bestScore > 0)
			pairWinners();
		else if (bestScore == 0)
			pairDrawers();
		else
			pairLosers();
	}

	public void setResultSink(Trigger resultSink) {
		this.resultSink = resultSink;
	}

	public void setFen(String value) {
		fen = value;
	}

	public void setHistory(ArrayList<String> value) {
		history = value;
	}

	/**
	 * Result keys are expected in the stripped form used by pairingByKey, and findSquaresByKey
	 * compares against that form.
	 */
	public void buildDrawingPairings(HashMap<String, ArrayList<MoveState>> results) {
		float totalScore = 0;
		int withDefender = 0;
		int withThreat = 0;
		pairings = new ArrayList<PositionEvaluator>();
		boolean moverHasPawn;
		// lowerCase selects which pawn letter in fen sets moverHasPawn.
		if (lowerCase)
			moverHasPawn = fen.contains("p");
		else
			moverHasPawn = fen.contains("P");
		ArrayList<String> fenKeys = new ArrayList<String>(results.keySet());
		for (int i = 0; i < fenKeys.size(); i++) {
			// This local fen shadows the field, so inside the loop fen is a result key.
			String fen = fenKeys.get(i);
			PositionEvaluator frame = new PositionEvaluator();
			// Gets null when the key is not in the stripped form that submitPairings stored.
			frame.setMove(pairingByKey.get(fen));
			frame.setReplies(results.get(fen));
			frame.setKey(fen);
			frame.evaluate(findSquaresByKey(fen), lowerCase, moverHasPawn);
			pairings.add(frame);
			if (frame.hasDefender())
				withDefender += 1;
			if (frame.hasThreat())
				withThreat += 1;
		}
		// Frames with a defender are dropped only when some, but not all, keys have one. Example:
		// with 3 of 5 frames having one, 2 frames remain.
		if (withDefender > 0 && (withDefender < fenKeys.size())) {
			ArrayList<PositionEvaluator> active = new ArrayList<PositionEvaluator>();
			for (int i = 0; i < pairings.size(); i++) {
				PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
				if (!frame.hasDefender())
					active.add(frame);
			}
			pairings = active;
		}
		// withThreat is counted over every key, before the defender filter, so active can still
		// end up empty.
		if (withThreat > 0 && (withThreat < fenKeys.size())) {
			ArrayList<PositionEvaluator> active = new ArrayList<PositionEvaluator>();
			for (int i = 0; i < pairings.size(); i++) {
				PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
				if (!frame.hasThreat())
					active.add(frame);
			}
			// Frames with a threat go only when some of the frames left have none.
			if (!active.isEmpty())
				pairings = active;
		}
		int minimumDistance = 0;
		int minimumCount = 0;
		for (int i = 0; i < pairings.size(); i++) {
			PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
			// minimumDistance ends as the smallest positive distance sum and minimumCount as the
			// smallest positive drawing reply count. A zero or negative value is overwritten.
			if ((minimumDistance <= 0) || (minimumDistance > frame.getDistanceSum()))
				minimumDistance = frame.getDistanceSum();
			if ((minimumCount <= 0) || (minimumCount > frame.getDrawingReplyCount()))
				minimumCount = frame.getDrawingReplyCount();
		}
		for (int i = 0; i < pairings.size(); i++) {
			PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
			// Each frame receives the smallest positive distance sum found above.
			frame.computeDistanceBonus(minimumDistance, moverHasPawn);
		}
		// Stays at -1 unless moverHasPawn is set.
		int largestAdvance = -1;
		if (moverHasPawn)
			for (int i = 0; i < pairings.size(); i++) {
				PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
				if ((largestAdvance <= -1) || (largestAdvance < frame.getAdvanceCount()))
					largestAdvance = frame.getAdvanceCount();
			}
		totalScore = 0;
		for (int i = 0; i < pairings.size(); i++) {
			PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
			// Receives -1 when the mover has no pawn.
			frame.computeAdvanceBonus(largestAdvance);
			frame.computeCountBonus(minimumCount);
			frame.computeRepeatMultiplier(history);
			frame.computeScore(moverHasPawn);
			totalScore = totalScore + frame.getScore();
		}
		// Entries below 5% of the total score are dropped.
		float threshold = (totalScore * .05f);
		ArrayList<PositionEvaluator> surviving = new ArrayList<PositionEvaluator>();
		// The total is rebuilt over the surviving frames only, so the weighted draw covers exactly
		// the scores that are kept.
		totalScore = 0;
		for (int i = 0; i < pairings.size(); i++) {
			PositionEvaluator frame = (PositionEvaluator) pairings.get(i);
			if (frame.getScore() >= threshold) {
				totalScore = totalScore + frame.getScore();
				surviving.add(frame);
			}
		}
		pairings = surviving;
		queuePairing(totalScore);
	}

	public void setLowerCase(boolean value) {
		lowerCase = value;
	}

	public PairingPhase getPhase() {
		return phase;
	}

	/**
	 * Returns the live list, whose element type depends on getPhase.
	 */
	public ArrayList<?> getPairings() {
		return pairings;
	}

	public void setFallback(Trigger fallback) {
		this.fallback = fallback;
	}

	public void setSquares(ArrayList<ArrayList<Piece>> value) {
		// Stores ChessRules.copyTiles of the given board, not the list that was passed in.
		squares = ChessRules.copyTiles((value));
	}

	public void buildLosingPairings(HashMap<String, ArrayList<MoveState>> moves) {
		pairings = new ArrayList<ScoreCalculator>();
		ArrayList<String> keys = new ArrayList<String>(moves.keySet());
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			ScoreCalculator calc = new ScoreCalculator();
			calc.setMove(pairingByKey.get(key));
			calc.setMoves(moves.get(key));
			// Each calculator is built from the move that led to the position and the loader's
			// reply moves for that key.
			calc.analyseMoves();
			pairings.add(calc);
		}
		// A second normalization pass runs only when the first reports that it reduced a set
		// sharing one match count.
		if (normalizePairings())
			normalizePairings();
		// The total is summed over the final survivors and sets the range of the weighted draw.
		float totalScore = 0;
		for (int i = 0; i < pairings.size(); i++) {
			ScoreCalculator calc = (ScoreCalculator) pairings.get(i);
			totalScore = totalScore + calc.getFinalScore();
		}
		queuePairing(totalScore);
	}

	public void setExercise(boolean value) {
		exercise = value;
	}

	public void setCandidates(ArrayList<MoveState> value) {
		candidates = value;
	}

}
