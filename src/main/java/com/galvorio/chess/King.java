package com.galvorio.chess;

/**
 * Keeps the inherited getSymbol; index 1, both special flags set.
 */
public class King extends Piece {
    @Override
    public String getName() { return "King"; }

    @Override
    public PieceType getPieceType() { return PieceType.KING; }

    @Override
    public boolean isSpecialMove() { return true; }

    @Override
    public boolean isSpecialCapture() { return true; }

    @Override
    public int getPieceIndex() { return 1; }
}
