/*
 * Queen piece: named "Queen", reports PieceType.QUEEN, and moves both diagonally and straight.
 */
package com.galvorio.chess;

public class QueenPiece extends Piece {
	
	@Override
	public String getName() {
		return "Queen";
	}
	
	@Override
	public PieceType getPieceType() {
		return PieceType.QUEEN;
	}
	
	@Override
	public boolean movesDiagonally() {
		return true;
	}
	
	@Override
	public boolean movesStraight() {
		return true;
	}

}
