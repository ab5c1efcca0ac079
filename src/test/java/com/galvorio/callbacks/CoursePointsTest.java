/*
 * Checks ChessPuzzles' point and high-score arithmetic with direct calls on fixed numbers, with no
 * screen or server involved.
 */
package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules behind a game's points and high score. */
public class CoursePointsTest {

    @Test
    public void pointsNeedTheGoalAndLoseAPointEveryTenSeconds() {
        // Traced: 6 moves at 10 points each, scaled by 100, give 60; 450 time units cost 4 points
        // (one per 100), giving 56; 9000 would go below zero and is held at 0.
        assertEquals(60, ChessPuzzles.computeScore(100, 0, 6, "W", false));
        assertEquals(56, ChessPuzzles.computeScore(100, 450, 6, "W", false));
        assertEquals(0, ChessPuzzles.computeScore(100, 9000, 6, "W", false));
        // With the boolean false, a D result scores 0; with it true, D and W both score (50% of 60
        // = 30) and L still scores 0.
        assertEquals(0, ChessPuzzles.computeScore(100, 0, 6, "D", false));
        assertEquals(30, ChessPuzzles.computeScore(50, 0, 6, "D", true));
        assertEquals(30, ChessPuzzles.computeScore(50, 0, 6, "W", true));
        assertEquals(0, ChessPuzzles.computeScore(100, 0, 6, "L", true));
    }

    @Test
    public void resultsRankWinThenDrawThenLoss() {
        assertTrue(ChessPuzzles.compareResults("W", "D") < 0);
        assertTrue(ChessPuzzles.compareResults("D", "W") > 0);
        assertTrue(ChessPuzzles.compareResults("L", "D") > 0);
        // An empty result ranks level with a loss.
        assertEquals(0, ChessPuzzles.compareResults("L", ""));
        assertEquals(0, ChessPuzzles.compareResults("W", "W"));
    }

    @Test
    public void aHighScoreWeighsResultThenScoreThenAWinsTime() {
        // A negative third argument wins regardless of points. At 0 the higher first score wins,
        // and on equal scores only the W pair is decided by time, where the lower fifth value
        // wins.
        assertTrue(ChessPuzzles.isNewHighScore(40, 90, -1, "D", 900, 100, "W"));
        assertFalse(ChessPuzzles.isNewHighScore(90, 40, 1, "W", 100, 900, "D"));
        assertTrue(ChessPuzzles.isNewHighScore(90, 40, 0, "W", 900, 100, "W"));
        assertFalse(ChessPuzzles.isNewHighScore(40, 90, 0, "W", 100, 900, "W"));
        assertTrue(ChessPuzzles.isNewHighScore(90, 90, 0, "W", 100, 900, "W"));
        assertFalse(ChessPuzzles.isNewHighScore(90, 90, 0, "W", 900, 100, "W"));
        assertFalse(ChessPuzzles.isNewHighScore(90, 90, 0, "D", 100, 900, "D"));
    }
}
