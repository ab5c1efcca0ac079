/*
 * Records one move: the moved and promotion types, the captured piece, the start and end squares,
 * the en passant flag and the en passant square from before the move. Start and end squares are
 * copied in and out field by field, so neither the caller's Position nor one handed back shares
 * state with the stored squares.
 */
package com.galvorio.chess;

/**
 * Move in progress: the captured piece, start and end squares, and an optional promotion type.
 */
public class MoveState {
    private PieceType movedType; private PieceType promotionType; private Piece capturedPiece = null;
    private int count = 0; private Position startPosition = new Position();
    private Position endPosition = new Position(); private boolean promotion = false;
    private boolean enPassant = false; private Position previousEnPassant = null;

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public void setCapturedPiece(Piece capturedPiece) { this.capturedPiece = capturedPiece; }

    /**
     * promotion stays true from here on; nothing clears it.
     */
    public void setPromotionType(PieceType promotionType) { promotion = true; this.promotionType = promotionType; }

    public void setEnPassant(boolean enPassant) { this.enPassant = enPassant; }

    /**
     * Copies the column and row at once, so a null position throws and later changes to the
     * argument don't reach this record.
     */
    public void setStartPosition(Position position) { startPosition.setCol(position.getCol()); startPosition.setRow(position.getRow()); }

    public Position getStartPosition() {
        Position pos = new Position(); pos.setCol(startPosition.getCol()); pos.setRow(startPosition.getRow()); return pos;
    }
    public void setMovedType(PieceType movedType) { this.movedType = movedType; }

    public void setEndPosition(Position position) { endPosition.setCol(position.getCol()); endPosition.setRow(position.getRow()); }

    public Position getEndPosition() {
        Position pos = new Position(); pos.setCol(endPosition.getCol()); pos.setRow(endPosition.getRow()); return pos;
    }
    public boolean isPromotion() { return promotion; }

    public PieceType getPromotionType() { return promotionType; }

    /**
     * A move counts as a capture exactly when a captured piece was set; setting null makes it not
     * a capture again.
     */
    public boolean isCapture() { return capturedPiece != null; }

    public Piece getCapturedPiece() { return capturedPiece; }

    public boolean isEnPassant() { return enPassant; }

    public PieceType getMovedType() { return movedType; }

    /**
     * The en passant square before this move, put back by undoMove.
     */
    public void setPreviousEnPassant(Position previousEnPassant) { this.previousEnPassant = previousEnPassant; }

    public Position getPreviousEnPassant() { return previousEnPassant; }
}
