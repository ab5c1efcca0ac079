package com.galvorio.callbacks;

/**
 * Grades the player's moves in one game. A fastest move scores 2, a fastest move found on the
 * retry 1, a slower move 0 and a losing or drawing move -2, so n moves score at most 2n. Under a
 * draw goal a drawing move counts as a fastest one.
 */
public class ScoreTracker
{
    private int totalMoves;
    private int fastMoves;
    private int retrySuccesses;
    private int drawingMoves;
    private int losingMoves;
    private boolean drawGoal;
    // Which count the last first attempt went to, so a retry success can take it back.
    private int lastKind;

    public void reset()
    {
        totalMoves = 0;
        fastMoves = 0;
        retrySuccesses = 0;
        drawingMoves = 0;
        losingMoves = 0;
        lastKind = 0;
    }

    public void setDrawGoal(boolean drawGoal)
    {
        this.drawGoal = drawGoal;
    }

    public void recordMove()
    {
        totalMoves++;
        lastKind = 0;
    }

    public void recordFastMove()
    {
        fastMoves++;
    }

    /**
     * A slower move scores 0; the summary works out its count from the others.
     */
    public void recordSlowMove()
    {
    }

    public void recordDrawingMove()
    {
        if (drawGoal)
        {
            fastMoves++;
        }
        else
        {
            drawingMoves++;
            lastKind = 1;
        }
    }

    public void recordLosingMove()
    {
        losingMoves++;
        lastKind = 2;
    }

    /**
     * The move's first attempt leaves its row, so each move is counted in one row only.
     */
    public void recordRetrySuccess()
    {
        if (lastKind == 1)
        {
            drawingMoves--;
        }
        else if (lastKind == 2)
        {
            losingMoves--;
        }

        lastKind = 0;
        retrySuccesses++;
    }

    public int getScore()
    {
        return fastMoves * 2 + retrySuccesses - (drawingMoves + losingMoves) * 2;
    }

    /**
     * The score as a share of the maximum, 0 to 100; 0 before any move.
     */
    public int getPercentage()
    {
        if (totalMoves == 0 || getScore() <= 0)
        {
            return 0;
        }

        return getScore() * 100 / (totalMoves * 2);
    }

    public int getTotalMoves()
    {
        return totalMoves;
    }

    public int getFastMoves()
    {
        return fastMoves;
    }

    public int getRetrySuccesses()
    {
        return retrySuccesses;
    }

    public int getDrawingMoves()
    {
        return drawingMoves;
    }

    public int getLosingMoves()
    {
        return losingMoves;
    }
}
