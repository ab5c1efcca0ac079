/*
 * Piece subclass reporting the name "Bishop", the BISHOP type, and movement along diagonals.
 */
package com.galvorio.chess;

public class Bishop extends Piece {
    @Override
    public String getName() {
        return "Bishop";
    }

    @Override
    public boolean movesDiagonally() {
        return true;
    }

    @Override
    public PieceType getPieceType() {
        return PieceType.BISHOP;
    }
}
