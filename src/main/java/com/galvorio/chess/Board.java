/*
 * Holds one side's chess pieces in fixed list slots and places them either on their starting
 * squares or from a FEN-style position string. The constructor builds the slot list once, pawns
 * first and then the back-rank pieces. The hardcoded indices used by getKing, getRooks and the
 * place helpers rely on that order. The black flag picks the side: it sets the letter case matched
 * when parsing, the home rows and the uppercase flag on each piece. loadPosition calls resetPieces
 * first, takes every piece off the board, then puts back the ones the string names.
 */
package com.galvorio.chess;

import com.galvorio.ui.ValueUtils;

import java.util.ArrayList;

public class Board {
	
	/**
	 * Slots in constructor order: pawns from index 0, then rook, knight, bishop, queen, king,
	 * bishop, knight, rook. With a board size of 8 these sit at indices 8 to 15, matching the
	 * fixed indices used below. A promotion swaps the object in a pawn slot rather than adding an
	 * entry.
	 */
	private ArrayList pieces;
	/**
	 * True when this board holds black's pieces; set through setWhite and read by the placement,
	 * reset and parsing code.
	 */
	private boolean black;
	
	
	/**
	 * Fills the slots but sets no positions; call resetPieces or loadPosition before relying on
	 * where pieces stand.
	 */
	public Board() {
		pieces = new ArrayList();
		
		for(int i=0;i<ChessRules.getBoardSize();i++) {
			pieces.add(new Pawn());
		}
		pieces.add(new RookPiece());
		pieces.add(new Knight());
		pieces.add(new Bishop());
		pieces.add(new QueenPiece());
		pieces.add(new King());
		pieces.add(new Bishop());
		pieces.add(new Knight());
		pieces.add(new RookPiece());
		
		black = false;
	}
	
	/**
	 * Swaps the pawn object in slot index for a new piece of the promoted type, then reuses
	 * placePawn to put that piece on the square, and finally forces its moved flag to true. An
	 * index at or beyond the pawn count does nothing, so promotions beyond the available pawn
	 * slots are not placed.
	 */
	private void placePromotedPiece(int index,PieceType pieceType,Position atPosition) {
		//only 2 knights etc., replace the pawn
		if(index<ChessRules.getBoardSize()) {
			Piece newPiece = ChessRules.createPiece(pieceType);
			// The new piece takes this board's side through its uppercase flag.
			newPiece.setUppercase(!black);
			Piece removePawn = (Piece)pieces.get(index);
			
			replacePiece(removePawn,newPiece);
			// placePawn reads slot index again, so it now positions the replacement, not the
			// removed pawn.
			placePawn(index,atPosition);
			((Piece)pieces.get(index)).setMoved(true);
		}
	}
	
	/**
	 * A pawn on its side's start row (row 1 for white, board size minus 2 for black) is marked
	 * unmoved, and anywhere else it is marked moved. For example, a white pawn placed on row 3
	 * gets moved set to true.
	 */
	private void placePawn(int index,Position atPosition) {
		if(index<ChessRules.getBoardSize()) {
			Piece pawn = (Piece)pieces.get(index);
			pawn.setOffBoard(false);
			pawn.applyMove(atPosition);
			if((black && (atPosition.getRow()==(ChessRules.getBoardSize()-2))) 
					|| (!black && (atPosition.getRow()==1))) {
				pawn.setMoved(false);
			} else {
				pawn.setMoved(true);
			}
		}
	}
	
	/**
	 * Index 0 uses slot 8 and index 1 uses slot 15, via getRooks. Rooks start as moved; the
	 * castling phase of loadPosition clears the flag on the rooks it names.
	 */
	private void placeRook(int index,Position atPosition) {
		//only 2 rooks for each side
		if(index<2) {
			Piece rookPiece = (Piece)getRooks().get(index);
			rookPiece.setOffBoard(false);
			rookPiece.applyMove(atPosition);
			rookPiece.setMoved(true);
		}
	}
	
	/**
	 * Index 0 maps to slot 10 and index 1 to slot 13, with the moved flag cleared; other indices
	 * are ignored.
	 */
	private void placeBishop(int index,Position atPosition) {
		//only 2 bishops for each side
		if(index<2) {
			if(index>0) {
				Piece bishopPiece = (Piece)pieces.get(13);
				bishopPiece.setOffBoard(false);
				bishopPiece.applyMove(atPosition);
				bishopPiece.setMoved(false);
			} else {
				Piece bishopPiece = (Piece)pieces.get(10);
				bishopPiece.setOffBoard(false);
				bishopPiece.applyMove(atPosition);
				bishopPiece.setMoved(false);
			}
		}
	}
	
	/**
	 * Index 0 maps to slot 9 and index 1 to slot 14, with the moved flag cleared; other indices
	 * are ignored.
	 */
	private void placeKnight(int index,Position atPosition) {
		//only 2 knight for each side
		if(index<2) {
			if(index>0) {
				Piece knightPiece = (Piece)pieces.get(14);
				knightPiece.setOffBoard(false);
				knightPiece.applyMove(atPosition);
				knightPiece.setMoved(false);
			} else {
				Piece knightPiece = (Piece)pieces.get(9);
				knightPiece.setOffBoard(false);
				knightPiece.applyMove(atPosition);
				knightPiece.setMoved(false);
			}
		}
	}

	/**
	 * Returns the rook from slot 15 if it stands on column 0 of this side's home row (row 7 for
	 * black, 0 for white); otherwise it returns the slot 8 rook without checking its square.
	 * loadPosition calls it only after the position phase has placed the rooks.
	 */
	private Piece queensideRook() {
		ArrayList rooks = getRooks();
		Piece rookPiece = (Piece)rooks.get(1);
		
		if((black && ((rookPiece.copyPosition().getCol()==0) 
				&& (rookPiece.copyPosition().getRow()==7)))
				||
			(!black && ((rookPiece.copyPosition().getCol()==0) 
				&& (rookPiece.copyPosition().getRow()==0)))) {
			//black/white kingside rook per Forsyth Notation
			return rookPiece;
		} else {
			//black/white queenside rook per Forsyth Notation
			rookPiece = (Piece)rooks.get(0);
			return rookPiece;
		}
	}
	
	/**
	 * Mirror of queensideRook for column 7: returns the slot 8 rook if it stands on column 7 of
	 * the home row, otherwise the slot 15 rook.
	 */
	private Piece kingsideRook() {
		ArrayList rooks = getRooks();
		Piece rookPiece = (Piece)rooks.get(0);
		
		if((black && ((rookPiece.copyPosition().getCol()==7) 
				&& (rookPiece.copyPosition().getRow()==7)))
				||
			(!black && ((rookPiece.copyPosition().getCol()==7) 
				&& (rookPiece.copyPosition().getRow()==0)))) {
			//black/white queenside rook per Forsyth Notation
			return rookPiece;
		} else {
			//black/white kingside rook per Forsyth Notation
			rookPiece = (Piece)rooks.get(1);
			return rookPiece;
		}
	}	
	
	/**
	 * Matches by identity and replaces only the first slot holding oldPiece; if no slot holds it,
	 * the list is unchanged.
	 */
	public void replacePiece(Piece oldPiece,Piece newPiece) {
		for(int i=0;i<pieces.size();i++) {
			Piece piece = (Piece)pieces.get(i);
			if(piece==oldPiece) {
				pieces.set(i, newPiece);
				break;
			}
		}		
	}
		
	/**
	 * Spaces advance a phase counter: phase 0 is piece placement, phase 1 the side to move
	 * (ignored), and phase 2 the castling rights; later fields are ignored. Placement starts at
	 * the top row, column 0, and fills columns left to right.
	 */
	public void loadPosition(String position) {
		//FEN notation
		int col = 0;
		int row = ChessRules.getBoardSize()-1;
		// Resetting first turns promoted pieces back into pawns and gives each slot this side's
		// case; every piece then goes off the board. Pieces the string doesn't name stay off,
		// which is how captured pieces come out.
		resetPieces();
		for(int i=0;i<pieces.size();i++) {
			((Piece)pieces.get(i)).setOffBoard(true);
		}
		ArrayList chars = ValueUtils.splitChars(position);
		int phase = 0;
		// Per-type counters: the first two rooks, knights and bishops and the first queen fill
		// their own slots. Any extra piece of those types is treated as a promoted pawn and takes
		// the next pawn slot.
		int pawns = 0;
		int rooks = 0;
		int knights = 0;
		int bishops = 0;
		int queens = 0;
		String tag;
		String pieceTypes = "PRNBQK";
		String castles = "KQ";
		// Only letters in this side's case are placed; the other side's letters just take up a
		// column.
		if(black) {
			pieceTypes = pieceTypes.toLowerCase();
			castles = castles.toLowerCase();
		}
		for(int i=0;i<chars.size();i++) {
			tag = (String)chars.get(i);
			if(" ".equals(tag)) {
				//space is the phase break between position, turn and castles
				phase++;
			} else {
				// Q clears the moved flag on the queenside rook and K on the kingside rook. Rooks
				// not named here keep the moved flag placeRook gave them.
				if(phase==2) {
					//second phase is castles
					if(castles.contains(tag)) {
						PieceType pieceType = ChessRules.parsePieceType(tag);
						if(PieceType.QUEEN==pieceType) {
							Piece piece = queensideRook();
							piece.setMoved(false);		
						} else {
							Piece piece = kingsideRook();
							piece.setMoved(false);	
						}
					} else {
						//ignore missing castles
					}
				} else if(phase < 1) {
					//first phase is position
					if(pieceTypes.contains(tag)) {
						Position square = new Position();
						square.setCol(col);
						square.setRow(row);
						col++;
						PieceType pieceType = ChessRules.parsePieceType(tag);
						// Example: for white, the row "4P3" on row 3 first moves col to 4, so the
						// pawn lands at column 4, row 3, and is marked moved.
						if(PieceType.PAWN==pieceType) {
							placePawn(pawns,square);
							pawns++;
						} else if(PieceType.ROOK==pieceType) {
							if(rooks<2){
								placeRook(rooks,square);	
								rooks++;
							} else {
								placePromotedPiece(pawns,pieceType,square);//promotion
								pawns++;
							}		
						} else if(PieceType.KNIGHT==pieceType) {
							if(knights<2) {
								placeKnight(knights,square);
								knights++;
							} else {
								placePromotedPiece(pawns,pieceType,square);//promotion
								pawns++;
							}
						} else if(PieceType.BISHOP==pieceType) {
							if(bishops<2) {
								placeBishop(bishops,square);
								bishops++;
							} else {
								placePromotedPiece(pawns,pieceType,square);//promotion
								pawns++;
							}
						} else if(PieceType.QUEEN==pieceType) {
							if(queens<1) {
								// Slot 11 is the queen's starting slot; its moved flag keeps the
								// false value resetPieces set.
								Piece queenPiece = (Piece)pieces.get(11);
								queenPiece.setOffBoard(false);
								queenPiece.applyMove(square);
								queens++;
							} else {
								placePromotedPiece(pawns,pieceType,square);//promotion
								pawns++;
							}
						} else {
							//king
							Piece kingPiece = getKing();
							kingPiece.setOffBoard(false);
							kingPiece.applyMove(square);
							if(kingPiece.copyPosition().getCol()!=square.getCol()
								|| kingPiece.copyPosition().getRow()!=square.getRow()) {
								kingPiece.setMoved(true);
							} else {
								kingPiece.setMoved(false);
							}
						}
					} else if(pieceTypes.toUpperCase().contains(tag.toUpperCase())) {
						//the other side's piece occupies a square
						col++;
					} else if("12345678".contains(tag)) {
						//skip empty squares
							int spaces = ValueUtils.parseInt(tag);
							// A digit skips that many empty squares; for example, "3" at column 2
							// moves col to 5.
							col+=spaces;				
					} else if("/".equals(tag)) {
						// A slash starts the next row down at column 0.
						col = 0;
						row--;
					}
				}				
			}
		}
	}
	
	public void setWhite(boolean isWhite) {
		black = !isWhite;
	}
	
	public boolean isWhite() {
		return !black;
	}
	
	/**
	 * Puts every slot on its starting square for this side: the column is the slot index mod 8 and
	 * the row is the home row, one step inward for pawns. For example, for white, slot 3 goes to
	 * column 3, row 1, and slot 12 (the king) goes to column 4, row 0.
	 */
	public void resetPieces() {
		for(int i=0;i<pieces.size();i++) {
			Piece piece = (Piece)pieces.get(i);
			// A pawn slot holding a promoted piece gets a fresh pawn; replacePiece finds it at
			// slot i, and the local is switched so the rest of the loop sets up the new pawn.
			if(i<ChessRules.getBoardSize() && piece.getPieceType()!=PieceType.PAWN) {
				Piece pawn = ChessRules.createPiece(PieceType.PAWN);
				replacePiece(piece, pawn);
				piece = pawn;
			}
			piece.setUppercase(!black);
			piece.setOffBoard(false);
			Position position = new Position();
			position.setCol(i%8);
			int row = 0;
			if(black) {
				row = ChessRules.getBoardSize()-1;
			} else {
				row = 0;
			}
			if(piece.getPieceType()==PieceType.PAWN) {
				if(black) {
					row--;
				} else {
					row++;
				}
			}
			position.setRow(row);
			piece.applyMove(position);
			piece.setMoved(false);
		}
	}
	

	
	/**
	 * Builds a new list of the on-board pieces in slot order.
	 */
	public ArrayList getActivePieces() {
		ArrayList active = new ArrayList();
		Piece piece;
		for(int i=0;i<pieces.size();i++) {
			piece = (Piece)pieces.get(i);
			if(!piece.isOffBoard()) {
				active.add(piece);
			}
		}
		return active;
	}
	
	/**
	 * Returns the live slot list, so changes made by callers change the board.
	 */
	public ArrayList getPieces() {
		return pieces;
	}
	
	/**
	 * Slot 12 holds the king in the constructor order when the board size is 8.
	 */
	public Piece getKing() {
		return (Piece)pieces.get(12);
	}
	
	/**
	 * Builds a new two-element list on each call, slot 8 first and then slot 15; queensideRook and
	 * kingsideRook choose between them by square.
	 */
	public ArrayList getRooks() {
		ArrayList rooks = new ArrayList();
		rooks.add(pieces.get(8));	//queenside rook
		rooks.add(pieces.get(15)); //kingside rook
		return rooks;
	}

}
