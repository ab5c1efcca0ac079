package com.galvorio.chess;

/**
 * Keeps the inherited getSymbol; range 1, both ray flags set.
 */
public class King extends Piece {
    @Override
    public String getName() { return "King"; }

    @Override
    public PieceType getPieceType() { return PieceType.KING; }

    @Override
    public boolean movesDiagonally() { return true; }

    @Override
    public boolean movesStraight() { return true; }

    @Override
    public int getRange() { return 1; }
}
