/*
 * Plain holder for a best-move reply: the response text and a validity flag, which BestMoveTask
 * sets when that text is non-empty.
 */
package com.galvorio.remote;

public class BestMoveResult
{
    private boolean valid;
    private String moves;

    public BestMoveResult()
    {
    }

    public void setMoves(String moves)
    {
        this.moves = moves;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }

    public String getMoves()
    {
        return moves;
    }
}
