/*
 * Status values a game can hold, from none through check, mate, stalemate, tie and threefold.
 */
package com.galvorio.chess;

public enum GameStatus {
    NONE,
    CHECK,
    CHECKMATE,
    STALEMATE,
    TIE,
    THREEFOLD
}
