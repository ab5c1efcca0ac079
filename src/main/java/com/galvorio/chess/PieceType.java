package com.galvorio.chess;

public enum PieceType {
	//uppercase for white and lowercase for black
	PAWN,//P
	ROOK,//R
	KNIGHT,//N
	BISHOP,//B
	QUEEN,//Q
	KING,//K
}
