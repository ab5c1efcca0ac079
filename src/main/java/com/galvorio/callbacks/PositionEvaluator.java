/*
 * Scores one candidate move from the board it leads to and the replies stored for it. evaluate
 * must run first. It counts zero-count replies, sums the largest of the file and rank gaps between
 * pieces of the two letter cases, and sums a row-based advance figure over the uppercase list. The
 * compute methods then grade those figures against best values supplied by the caller, and
 * computeRepeatMultiplier checks key against a history list. computeScore combines the results, so
 * each compute method it reads for the chosen colour must run before it on the same instance.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import java.util.ArrayList;

public class PositionEvaluator {

	/**
	 * replies, move and key come from setters; the counts and flags below are rebuilt by every
	 * evaluate call.
	 */
	private ArrayList replies;
	private int advanceCount;
	private int drawingReplyCount;
	private int distanceSum;
	private boolean hasDefender;
	private boolean hasThreat;
	private MoveState move;
	private int distanceBonus;
	private int countBonus;
	private int advanceBonus;
	private float score;
	private String key;
	/**
	 * The multipliers keep Java's default 0f until their compute methods run, so computeScore
	 * yields 0 if one it uses was skipped.
	 */
	private float advanceMultiplier;
	private float repeatMultiplier;
	private float distanceMultiplier;
	private int kingPawnFlag;
	
	public MoveState getMove() {
		return move;
	}

	public void computeCountBonus(int minimumCount) {
		countBonus = 0;
		// badness is how many more zero-count replies this move has than the caller's minimum;
		// e.g. minimum 2 with 4 replies gives badness 2 and bonus 6. Negative gaps and gaps of 5
		// or more leave the bonus at 0.
		int badness = drawingReplyCount - minimumCount;
		
		if (badness == 0) {
			countBonus = 100;
		} else {
			if (badness == 1) {
				countBonus = 12;
			} else {
				if (badness == 2) {
					countBonus = 6;
				} else {
					if (badness == 3) {
						countBonus = 3;
							} else {
						if (badness == 4) {
							countBonus = 2;
						}
					}
				}
			}
		}
	}

	/**
	 * White uses the 100/12/6/3/2 scale, and an exact match also sets distanceMultiplier to 12. Any other
	 * gap lowers advanceCount by one and clears kingPawnFlag. Black uses 300/50/20/10/5.
	 */
	public void computeDistanceBonus(int minimumDistance, boolean isWhite) {
		distanceBonus = 0;
		distanceMultiplier = 1;
		// A negative gap or one of 5 or more gives a bonus of 0; for white it still lowers
		// advanceCount and clears the flag.
		int badness = distanceSum - minimumDistance;

		if (isWhite == true) {
			if (badness == 0) {
				distanceBonus = 100;
				distanceMultiplier = 12;
			} else {
				// This changes advanceCount before computeAdvanceBonus reads it, so calling
				// distance before advance shifts white's advance gap by one.
				advanceCount--;
				kingPawnFlag = 0;
				if (badness == 1) {
					distanceBonus = 12;
				} else {
					if (badness == 2) {
						distanceBonus = 6; 
					} else {
						if (badness == 3) {
							distanceBonus = 3;
						} else {
							if (badness == 4) {
								distanceBonus = 2;
							}
						}
					}
				}
			}
		} else {

			if (badness == 0) {
				distanceBonus = 300;
			} else {
				if (badness == 1) {
					distanceBonus = 50;
				} else {
					if (badness == 2) {
						distanceBonus = 20;
					} else {
						if (badness == 3) {
							distanceBonus = 10;
						} else {
							if (badness == 4) {
								distanceBonus = 5;
							}
						}
					}
				}
			}
		}
	}

	public void setMove(MoveState move) {
		this.move = move;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setReplies(ArrayList replies) {
		this.replies = replies;
	}

	public void evaluate(ArrayList squares, boolean isWhite, boolean singleSide) {	
		int a, b, c, d;
		ArrayList lowerPieces;
		ArrayList upperPieces;
		Piece lower;
		Piece upper;
		MoveState current;
		int fileDiff;
		int rankDiff;
		PieceSlot s;
		
		distanceSum = 0;
		advanceCount = 0;
		drawingReplyCount = 0;
		kingPawnFlag = 0;
		hasDefender = false;
		hasThreat = false;
				
		for (a = 0; a < replies.size(); a++) {
			current = (MoveState) replies.get(a);
			// Only entries with a zero count add to drawingReplyCount and can set the two flags.
			if (current.getCount() == 0) {
				drawingReplyCount ++;
				if (current.isPromotion() == true) {
					hasDefender = true;
				}
				if (current.isCapture() == true) {
					hasThreat = true;
				}
			}
		}
		
		lowerPieces = new ArrayList();
		upperPieces = new ArrayList();
		// The outer size is used for both indexes, so each row list must hold at least as many
		// slots as there are rows.
		for (c = 0; c < squares.size(); c++) {
			for (d = 0; d < squares.size(); d++) {
				s = (PieceSlot) ((ArrayList) squares.get(c)).get(d);
				if (s.isEmpty() == false) {
					// Pieces are split only by letter case, not by the isWhite argument.
					if (s.getPiece().isUppercase() == true) {
						upperPieces.add(s.getPiece());
					} else {
						lowerPieces.add(s.getPiece());
					}
				}
			}
		}
		if (singleSide == true) {
			if (isWhite == true) {
				// After this both names refer to one list, so every later loop compares pieces of
				// a single case with each other.
				upperPieces = lowerPieces;
			} else {
				lowerPieces = upperPieces;
			}
		}
		
		for (a = 0; a < upperPieces.size(); a++) {
			upper = (Piece) upperPieces.get(a);
			if (isWhite == true) {
				// For white, row 0 scores 7 and row 7 scores 0; for black, row r scores r+1, e.g.
				// row 3 adds 4.
				advanceCount = advanceCount + (8 - (upper.copyPosition().getRow() + 1));
			} else {
				advanceCount = advanceCount + (upper.copyPosition().getRow() + 1);
			}
			for (b = 0; b < lowerPieces.size(); b++) {
				lower = (Piece) lowerPieces.get(b);
				// The identity check skips a piece paired with itself, which can only happen when
				// the lists are shared.
				if (upper != lower) {
					fileDiff = upper.copyPosition().getCol() - lower.copyPosition().getCol();
					if (fileDiff < 0) {
						fileDiff = fileDiff * -1;
					}
					rankDiff = upper.copyPosition().getRow() - lower.copyPosition().getRow();
					if (rankDiff < 0) {
						rankDiff = rankDiff * -1;
					}

					// Adds the larger of the two gaps, e.g. 3 files and 1 rank apart adds 3.
					if (fileDiff > rankDiff) {
						distanceSum = fileDiff + distanceSum;
					} else {
						distanceSum = distanceSum + rankDiff;
					}
					
					//mark a king that shares a rank with a pawn (1) or trails it for this side (2)
					if (upper.getPieceType() == PieceType.KING && lower.getPieceType() == PieceType.PAWN) {
						// Non-matching pairs leave the flag alone, so the last matching king-pawn
						// pair decides the final value, and it stays 0 if none matched.
						if (upper.copyPosition().getRow() == lower.copyPosition().getRow()) {
							kingPawnFlag = 1;
						} else {
							if ((isWhite == true && upper.copyPosition().getRow() < lower.copyPosition().getRow()) ||
								(isWhite == false && upper.copyPosition().getRow() > lower.copyPosition().getRow())) {
								kingPawnFlag = 2;
							}
						}
					}

				}
			}
		}
		
		//each pair is counted twice when both lists are the same
		if (singleSide == true) {
			// The doubled sum is always even because each distance is symmetric, so this integer
			// division loses nothing.
			distanceSum = distanceSum / 2;
		}
		
	}

	/**
	 * White example with every gap exact and flag 0: (100+100+100)*12*5 = 18000. Black ignores
	 * advanceBonus and kingPawnFlag.
	 */
	public void computeScore(boolean isWhite) {
		float sum;
		sum = distanceBonus + countBonus;
		if (isWhite == true) {
			// kingPawnFlag adds 100 per step, so flag 2 adds 200 before both multipliers apply.
			score = (sum + advanceBonus + kingPawnFlag * 100) * distanceMultiplier * advanceMultiplier;
		} else {
			// repeatMultiplier only affects black; white's score never reads it.
			score = sum * repeatMultiplier;
		}
	}

	/**
	 * The gap is largestAdvance minus advanceCount. Same scale as the count bonus, and an exact
	 * match also sets advanceMultiplier to 5.
	 */
	public void computeAdvanceBonus(int largestAdvance) {
		advanceBonus = 0;
		advanceMultiplier = 1;

		int rankdiff;
		// Example: largestAdvance 20 and advanceCount 18 give a gap of 2, so the bonus is 6 and
		// the multiplier stays 1.
		rankdiff = largestAdvance - advanceCount;
		
		if (rankdiff == 0) {
			advanceBonus = 100;
			advanceMultiplier = 5;
		} else {
			if (rankdiff == 1) {
				advanceBonus = 12;
			} else {
				if (rankdiff == 2) {
					advanceBonus = 6;
				} else {
					if (rankdiff == 3) {
						advanceBonus = 3;
					} else {
						if (rankdiff == 4) {
							advanceBonus = 2;
						}
					}
				}
			}
		}
		

	}
	
	public void computeRepeatMultiplier(ArrayList history) {
		int c;
		int found;
		repeatMultiplier = 1;
		
		// Counts matches of key in history with equals, so key must be set first. One match halves
		// the score and two or more cut it to a hundredth.
		found = 0;
		for (c = 0; c < history.size(); c++) {
			if (key.equals(history.get(c)) == true) {
				found++;
			}
		}
		if (found == 1) {
			repeatMultiplier = 0.5f;
		} else {
			if (found > 1) {
				repeatMultiplier = 0.01f;
			}
		}
	}
	
	public boolean hasDefender() {
		return hasDefender;
	}

	public boolean hasThreat() {
		return hasThreat;
	}

	public int getDistanceSum() {
		return distanceSum;
	}

	public int getAdvanceCount() {
		return advanceCount;
	}

	public int getDrawingReplyCount() {
		return drawingReplyCount;
	}

	public float getScore() {
		return score;
	}

	
}
