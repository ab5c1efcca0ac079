/*
 * Base state for a chess piece: board position, off-board flag, letter case, moved and
 * previously-moved flags, and a sprite view. Subclasses must override getName and getPieceType,
 * because the base versions throw and getSymbol, copy and clone call them. applyMove and copy keep
 * the two moved flags consistent, and the internal Position is not handed out, since copyPosition
 * returns a fresh one.
 */
package com.galvorio.chess;

import com.galvorio.ui.Sprite;

@SuppressWarnings("ObjectCloneDoesNotCallSuperClone")
public class Piece 
{
	private Position position = new Position();
	private boolean offBoard = false;
	private boolean lowercase = false;
	private boolean moved = false;
	private boolean previouslyMoved = false;
    private Sprite view = null;

    @SuppressWarnings("UnusedDeclaration")
    private void setPreviouslyMoved(boolean previouslyMoved)
	{
		this.previouslyMoved = previouslyMoved;
	}
	
	public String getName()
	{
        throw new RuntimeException("Invoked abstract method getName");
	}
	
	public void applyMove(Position destination)
	{
		// Saves the old moved flag before marking the piece moved, so the first move leaves
		// previouslyMoved false and later moves set it true.
		previouslyMoved = moved;
        position.setCol(destination.getCol());
        position.setRow(destination.getRow());
		moved = true;
	}
	
	public void setView(Sprite view)
	{
		this.view = view;
	}
	
	public void setOffBoard(boolean offBoard)
	{
		this.offBoard = offBoard;
	}
	
	public String getSymbol()
	{
        // First letter of the subclass name, for example Pawn gives "P", or "p" when lowercase is
        // set.
        String symbol = getName().substring(0, 1);

        return lowercase ? symbol.toLowerCase() : symbol;
	}
	
	public void setUppercase(boolean uppercase)
	{
		lowercase = !uppercase;
	}
	
	public PieceType getPieceType()
	{
        throw new RuntimeException("Invoked abstract method getPieceType");
	}
	
	public void setMoved(boolean moved)
	{
		this.moved = moved;
	}
	
	@Override
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	public Object clone()
	{
		return copy();
	}
	
	public Position copyPosition()
	{
		Position outPos = new Position();
		
		outPos.setCol(position.getCol());
		outPos.setRow(position.getRow());
		
		return outPos;
	}
	
	public boolean isOffBoard()
	{
		return offBoard;
	}
	
	public boolean isUppercase()
	{
		return !lowercase;
	}
	
	public boolean movesDiagonally()
	{
		return false;
	}
	
	public boolean movesStraight()
	{
		return false;
	}
	
	public int getRange()
	{
		return ChessRules.getBoardSize() - 1;
	}
	
	public Sprite getView()
	{
		return view;
	}

    public Piece copy()
	{
		Piece outPiece = ChessRules.createPiece(getPieceType());
		
		// applyMove sets moved to true, so setMoved and setPreviouslyMoved must follow it to
		// restore the source piece's flags.
		outPiece.applyMove(copyPosition());
		outPiece.setOffBoard(offBoard);
		outPiece.setUppercase(!lowercase);
		outPiece.setMoved(moved);
		outPiece.setPreviouslyMoved(previouslyMoved);
		
		return outPiece;
	}
	
	public boolean isMoved()
	{
		return moved;
	}
	
	public boolean isPreviouslyMoved()
	{
		return previouslyMoved;
	}
	
	public void syncViewVisibility()
	{
		// Hides the sprite while off board; setView must have been called first, or view is null
		// here.
		view.setVisible(offBoard ? false : true);
	}
}
