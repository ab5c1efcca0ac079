package com.galvorio.chess;

/**
 * Move in progress: the piece, start and end squares, and an optional pending type.
 */
public class MoveState {
    private PieceType movedType; private PieceType pendingType; private Piece piece = null;
    private int count = 0; private Position startPosition = new Position();
    private Position endPosition = new Position(); private boolean pendingSet = false;
    private boolean locked = false; private Position previousEnPassant = null;

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public void setPiece(Piece piece) { this.piece = piece; }

    /**
     * pendingSet stays true from here on; nothing clears it.
     */
    public void setPendingType(PieceType pendingType) { pendingSet = true; this.pendingType = pendingType; }

    public void setLocked(boolean locked) { this.locked = locked; }

    /**
     * Copies the values in, and getters return new copies, so callers can't change the stored
     * squares. A null argument throws.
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
    public boolean isPendingSet() { return pendingSet; }

    public PieceType getPendingType() { return pendingType; }

    public boolean hasPiece() { return piece != null; }

    public Piece getPiece() { return piece; }

    public boolean isLocked() { return locked; }

    public PieceType getMovedType() { return movedType; }

    /**
     * The en passant square before this move, put back by undoMove.
     */
    public void setPreviousEnPassant(Position previousEnPassant) { this.previousEnPassant = previousEnPassant; }

    public Position getPreviousEnPassant() { return previousEnPassant; }
}
