/*
 * Knight piece with type KNIGHT and symbol "N", or "n" when not uppercase.
 */
package com.galvorio.chess;

public class Knight extends Piece {
    @Override
    public String getName() { return "Knight"; }

    @Override
    public String getSymbol() { return isUppercase() ? "N" : "n"; }

    @Override
    public PieceType getPieceType() { return PieceType.KNIGHT; }
}
