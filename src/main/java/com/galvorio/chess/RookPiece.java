/*
 * Rook piece: named "Rook", reports PieceType.ROOK, and moves straight.
 */
package com.galvorio.chess;

public class RookPiece extends Piece {
	
	@Override
	public String getName() {
		return "Rook";
	}
	
	@Override
	public PieceType getPieceType() {
		return PieceType.ROOK;
	}
	
	@Override
	public boolean movesStraight() {
		return true;
	}

}
