package com.galvorio.chess;

public class Pawn extends Piece
{
	@Override
	public String getName()
	{
		return "Pawn";
	}
	
	@Override
	public PieceType getPieceType()
	{
		return PieceType.PAWN;
	}
	
	@Override
	public int getRange()
	{
		// Overrides the base range, which is board size minus one.
		return 2;
	}
}
