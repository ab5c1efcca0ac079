package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.chess.PieceType;
import java.util.ArrayList;

/**
 * Scores a position against target values. Call evaluate first, then the compute methods, then
 * computeScore. computeDistanceBonus changes advanceCount and kingPawnFlag, so the call order
 * changes the result.
 */
public class PositionEvaluator {

	private ArrayList pieces;
	private int advanceCount;
	private int pieceCount;
	private int distanceSum;
	private boolean hasDefender;
	private boolean hasThreat;
	private MoveState board;
	private int bonusA;
	private int bonusB;
	private int bonusC;
	private float score;
	private String key;
	private float multiplierA;
	private float multiplierB;
	private float multiplierC;
	private int kingPawnFlag;
	
	public MoveState getBoard() {
		return board;
	}

	/**
	 * The bonus falls with the gap: 0 gives 100, 1 gives 12, 2 gives 6, 3 gives 3, 4 gives 2. Any
	 * other gap, including a negative one, gives 0.
	 */
	public void computeCountBonus(int mapCount) {
		bonusB = 0;
		int badness = pieceCount - mapCount;
		
		if (badness == 0) {
			bonusB = 100;
		} else {
			if (badness == 1) {
				bonusB = 12;
			} else {
				if (badness == 2) {
					bonusB = 6;
				} else {
					if (badness == 3) {
						bonusB = 3;
							} else {
						if (badness == 4) {
							bonusB = 2;
						}
					}
				}
			}
		}
	}

	/**
	 * White uses the 100/12/6/3/2 scale, and an exact match also sets multiplierC to 12. Any other
	 * gap lowers advanceCount by one and clears kingPawnFlag. Black uses 300/50/20/10/5.
	 */
	public void computeDistanceBonus(int mapSum, boolean isWhite) {
		bonusA = 0;
		multiplierC = 1;
		int badness = distanceSum - mapSum;

		if (isWhite == true) {
			if (badness == 0) {
				bonusA = 100;
				multiplierC = 12;
			} else {
				advanceCount--;
				kingPawnFlag = 0;
				if (badness == 1) {
					bonusA = 12;
				} else {
					if (badness == 2) {
						bonusA = 6; 
					} else {
						if (badness == 3) {
							bonusA = 3;
						} else {
							if (badness == 4) {
								bonusA = 2;
							}
						}
					}
				}
			}
		} else {

			if (badness == 0) {
				bonusA = 300;
			} else {
				if (badness == 1) {
					bonusA = 50;
				} else {
					if (badness == 2) {
						bonusA = 20;
					} else {
						if (badness == 3) {
							bonusA = 10;
						} else {
							if (badness == 4) {
								bonusA = 5;
							}
						}
					}
				}
			}
		}
	}

	public void setBoard(MoveState board) {
		this.board = board;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setPieces(ArrayList pieces) {
		this.pieces = pieces;
	}

	/**
	 * squares.size() bounds both loops, so the grid must be square. With singleSide, one side's
	 * pieces are paired with each other.
	 */
	public void evaluate(ArrayList squares, boolean isWhite, boolean singleSide) {	
		int a, b, c, d;
		ArrayList whitePieces;
		ArrayList blackPieces;
		Piece white;
		Piece black;
		MoveState current;
		int fileDiff;
		int rankDiff;
		PieceSlot s;
		
		distanceSum = 0;
		advanceCount = 0;
		pieceCount = 0;
		kingPawnFlag = 0;
		hasDefender = false;
		hasThreat = false;
				
		for (a = 0; a < pieces.size(); a++) {
			current = (MoveState) pieces.get(a);
			// Only entries with a zero count add to pieceCount and can set the two flags.
			if (current.getCount() == 0) {
				pieceCount ++;
				if (current.isPromotion() == true) {
					hasDefender = true;
				}
				if (current.isCapture() == true) {
					hasThreat = true;
				}
			}
		}
		
		whitePieces = new ArrayList();
		blackPieces = new ArrayList();
		for (c = 0; c < squares.size(); c++) {
			for (d = 0; d < squares.size(); d++) {
				s = (PieceSlot) ((ArrayList) squares.get(c)).get(d);
				if (s.isEmpty() == false) {
					if (s.getPiece().isUppercase() == true) {
						blackPieces.add(s.getPiece());
					} else {
						whitePieces.add(s.getPiece());
					}
				}
			}
		}
		// Both lists then point to the same pieces. The identity check below skips pairing a piece
		// with itself.
		if (singleSide == true) {
			if (isWhite == true) {
				blackPieces = whitePieces;
			} else {
				whitePieces = blackPieces;
			}
		}
		
		for (a = 0; a < blackPieces.size(); a++) {
			black = (Piece) blackPieces.get(a);
			if (isWhite == true) {
				// For white, advance is 8 minus the rank, so rank 2 adds 6.
				advanceCount = advanceCount + (8 - (black.copyPosition().getRow() + 1));
			} else {
				advanceCount = advanceCount + (black.copyPosition().getRow() + 1);
			}
			for (b = 0; b < whitePieces.size(); b++) {
				white = (Piece) whitePieces.get(b);
				if (black != white) {
					fileDiff = black.copyPosition().getCol() - white.copyPosition().getCol();
					if (fileDiff < 0) {
						fileDiff = fileDiff * -1;
					}
					rankDiff = black.copyPosition().getRow() - white.copyPosition().getRow();
					if (rankDiff < 0) {
						rankDiff = rankDiff * -1;
					}

					// This is king-move distance, the larger of the two gaps. File gap 3 and rank
					// gap 1 add 3.
					if (fileDiff > rankDiff) {
						distanceSum = fileDiff + distanceSum;
					} else {
						distanceSum = distanceSum + rankDiff;
					}
					
					//mark a king that shares a rank with a pawn (1) or trails it for this side (2)
					if (black.getPieceType() == PieceType.KING && white.getPieceType() == PieceType.PAWN) {
						if (black.copyPosition().getRow() == white.copyPosition().getRow()) {
							kingPawnFlag = 1;
						} else {
							if ((isWhite == true && black.copyPosition().getRow() < white.copyPosition().getRow()) ||
								(isWhite == false && black.copyPosition().getRow() > white.copyPosition().getRow())) {
								kingPawnFlag = 2;
							}
						}
					}

				}
			}
		}
		
		//each pair is counted twice when both lists are the same
		if (singleSide == true) {
			// Integer division, so an odd total rounds down.
			distanceSum = distanceSum / 2;
		}
		
	}

	/**
	 * White example with every gap exact and flag 0: (100+100+100)*12*5 = 18000. Black ignores
	 * bonusC and kingPawnFlag.
	 */
	public void computeScore(boolean isWhite) {
		float sum;
		sum = bonusA + bonusB;
		if (isWhite == true) {
			score = (sum + bonusC + kingPawnFlag * 100) * multiplierC * multiplierA;
		} else {
			score = sum * multiplierB;
		}
	}

	/**
	 * The gap is authorAdvance minus advanceCount. Same scale as the count bonus, and an exact
	 * match also sets multiplierA to 5.
	 */
	public void computeAdvanceBonus(int authorAdvance) {
		bonusC = 0;
		multiplierA = 1;

		int rankdiff;
		rankdiff = authorAdvance - advanceCount;
		
		if (rankdiff == 0) {
			bonusC = 100;
			multiplierA = 5;
		} else {
			if (rankdiff == 1) {
				bonusC = 12;
			} else {
				if (rankdiff == 2) {
					bonusC = 6;
				} else {
					if (rankdiff == 3) {
						bonusC = 3;
					} else {
						if (rankdiff == 4) {
							bonusC = 2;
						}
					}
				}
			}
		}
		

	}
	
	/**
	 * setKey must run first, or equals is called on null. One match halves the score, and two or
	 * more cut it to 0.01.
	 */
	public void computeRepeatMultiplier(ArrayList rec) {
		int c;
		int found;
		multiplierB = 1;
		
		found = 0;
		for (c = 0; c < rec.size(); c++) {
			if (key.equals(rec.get(c)) == true) {
				found++;
			}
		}
		if (found == 1) {
			multiplierB = 0.5f;
		} else {
			if (found > 1) {
				multiplierB = 0.01f;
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

	public int getPieceCount() {
		return pieceCount;
	}

	public float getScore() {
		return score;
	}

	
}
