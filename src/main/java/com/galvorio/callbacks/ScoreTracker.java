package com.galvorio.callbacks;

/**
 * Grades the player's moves in one game. A fastest move scores 2, a fastest move found on the
 * retry 1, a slower move 0 and a losing or drawing move -2, so n moves score at most 2n. Under a
 * draw goal (hints enabled) a drawing move counts as a fastest one.
 */
public class ScoreTracker
{
    private int totalMoves;
    private int doubleHits;
    private int singleHits;
    private int bonuses;
    private int penalties;
    private boolean hintsEnabled;
    // Which count the last first attempt went to, so a retry success can take it back.
    private int lastKind;

    public void reset()
    {
        totalMoves = 0;
        doubleHits = 0;
        singleHits = 0;
        bonuses = 0;
        penalties = 0;
        lastKind = 0;
    }

    public void setHintsEnabled(boolean hintsEnabled)
    {
        this.hintsEnabled = hintsEnabled;
    }

    public void recordMove()
    {
        totalMoves++;
        lastKind = 0;
    }

    public void recordFastMove()
    {
        doubleHits++;
    }

    /**
     * A slower move scores 0; the summary works out its count from the others.
     */
    public void recordSlowMove()
    {
    }

    public void recordDrawingMove()
    {
        if (hintsEnabled)
        {
            doubleHits++;
        }
        else
        {
            bonuses++;
            lastKind = 1;
        }
    }

    public void recordLosingMove()
    {
        penalties++;
        lastKind = 2;
    }

    /**
     * The move's first attempt leaves its row, so each move is counted in one row only.
     */
    public void recordRetrySuccess()
    {
        if (lastKind == 1)
        {
            bonuses--;
        }
        else if (lastKind == 2)
        {
            penalties--;
        }

        lastKind = 0;
        singleHits++;
    }

    public int getScore()
    {
        return doubleHits * 2 + singleHits - (bonuses + penalties) * 2;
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

    public int getDoubleHits()
    {
        return doubleHits;
    }

    public int getSingleHits()
    {
        return singleHits;
    }

    public int getBonuses()
    {
        return bonuses;
    }

    public int getPenalties()
    {
        return penalties;
    }
}
