/*
 * Holds the piece on one board square, or null when the square is empty, plus a link to the Sprite
 * that draws it. copy and clone return a new slot holding a copy of the piece but no view link.
 */
package com.galvorio.chess;

import com.galvorio.ui.Sprite;

public class PieceSlot {
	//refers to a tile on a board
	private Sprite view;
	private Piece piece;
	
	public PieceSlot() {
		piece = null;
	}
	
	public void setPiece(Piece thePiece) {
		piece = thePiece;
	}
	
	public void setView(Sprite view) {
		//link back
		this.view = view;
	}
	
	public boolean isEmpty() {
		return (piece==null);
	}
	
	public void clearPiece() {
		piece = null;
	}

	public Piece getPiece() {
		return piece;
	}	
	
	@Override
	public Object clone() {
		return copy();
	}	
	
	public Sprite getView() {
		return view;
	}
	
	public PieceSlot copy() {
		PieceSlot theCopy = new PieceSlot();
		if(!isEmpty()) {
			theCopy.setPiece(piece.copy());
		}
		return theCopy;
	}
}
