package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvorio.Device;
import com.galvorio.StandIns;
import com.galvorio.chess.ChessRules;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceSlot;
import com.galvorio.ui.KeyValueStore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Checkmate Challenge from the menu, as a user plays it, with the SQL stand-in as the server. The
 * screen is tall enough for the Next Challenge panel to show without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ChallengeScreenTest {
    /**
     * Panel component keys and store keys in the order stats() and setStats() use: level, streak,
     * best level, best streak, played, wins.
     */
    private static final String[] KEYS = {"LEVEL", "STREAK", "BEST_LEVEL", "BEST_STREAK", "PLAYED", "WINS"};

    private Device device;

    private void launch(boolean full) throws Exception {
        StandIns.start();
        // The screen offers the least played first: the seed's other level-1 challenges count as played.
        update("update END_CHECKMATES set ECM_TOTAL = 1 where ECM_LEVEL = 1 and ECM_ID > 3002");
        device = Device.launch();
        // Only when full is true is sound turned off; otherwise the option is left as the app sets
        // it.
        if (full) {
            ChessPuzzles.getApp().getOptions().setSoundEnabled(false);
        }
    }

    private void openChallenge() {
        device.click("Checkmate Challenge");
        assertTrue(device.waitFor("Next Challenge", 30));
    }

    /** What the stats panel (or a label by its key) shows. */
    private String shown(String key) {
        return ChessPuzzles.getApp().currentPage().getComponent(key).getText();
    }

    private String stats() {
        String result = "";
        for (String key : KEYS) {
            result += (result.isEmpty() ? "" : " ") + shown(key);
        }
        return result;
    }

    /** Stored figures, as a user who has played before has them. */
    private void setStats(String values) {
        // Loading first keeps any key not given in values. The values then overwrite keys in KEYS
        // order, so "1 2" sets only LEVEL and STREAK.
        KeyValueStore store = new KeyValueStore();
        ChessPuzzles.loadStats(store);
        String[] value = values.split(" ");
        for (int i = 0; i < value.length; i++) {
            store.put(KEYS[i], value[i]);
        }
        ChessPuzzles.saveStats(store);
    }

    private boolean waitUntil(BooleanSupplier condition) {
        // At most 300 idles of 0.1 s, about 30 seconds. The final check gives the result even when
        // time runs out.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.idle(0.1);
        }
        return condition.getAsBoolean();
    }

    private boolean waitForText(String part) {
        return waitUntil(() -> String.join("\n", device.texts()).contains(part));
    }

    /** Whether a piece stands on the square, its view there too (not on its way back). */
    private boolean shownOn(String square) {
        PlayScreen play = (PlayScreen) ChessPuzzles.getApp().currentPage();
        PieceSlot tile = ChessRules.getTileAt(ChessRules.parseSquare(square), play.getSquares());
        Piece piece = tile.getPiece();
        // Both the model and the view must agree. While a piece animates back after Try Again, its
        // view is still away from the tile.
        return piece != null && piece.getView().getPosition().x == tile.getView().getPosition().x
                && piece.getView().getPosition().y == tile.getView().getPosition().y;
    }

    private void tapSquare(String name) {
        PlayScreen play = (PlayScreen) ChessPuzzles.getApp().currentPage();
        View square = ChessRules.getTileAt(ChessRules.parseSquare(name), play.getSquares()).getView().getContainer();
        int[] at = new int[2];
        square.getLocationInWindow(at);
        // Taps the centre of the square's container in window coordinates.
        device.tap(at[0] + square.getWidth() / 2f, at[1] + square.getHeight() / 2f);
    }

    /**
     * Opens the level-1 challenge on offer and lets the opponent play its first move. Returns the
     * square of the piece that mates, its mating square and a square where it does not mate.
     */
    private String[] startLevelOne() {
        device.click("Next Challenge");
        assertTrue(waitForText("Tap anywhere to start the game"));
        // The first two level-1 challenges of the seed: after Kb8-a8 Qc1-c8 mates, after Kg8-h8 Ra1-a8.
        boolean rook = String.join(" ", device.texts()).contains("Kg8");
        // Any tap starts the game. The test then waits for the opponent's king move text.
        device.tap(160, 400);
        assertTrue(waitForText(" played K"));
        return rook ? new String[] {"a1", "a8", "a7"} : new String[] {"c1", "c8", "d1"};
    }

    private static Connection server() throws Exception {
        // The database name can be changed with the stubs.sql.db JVM property. The sql_mode
        // session variable is set for each connection.
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("stubs.sql.db", "chess_puzzles")
                + "?user=root&password=&sessionVariables=sql_mode='NO_ENGINE_SUBSTITUTION'");
    }

    private static void update(String sql) throws Exception {
        try (Connection c = server(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    private static String query(String sql) throws Exception {
        try (Connection c = server(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // The first column of the first row, or null when there is no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void showsLevelOneAndSolvingRaisesTheStreakAndTheLevel() throws Exception {
        launch(true);
        openChallenge();
        // A fresh user starts at level 1 with every other figure 0.
        assertEquals("1 0 0 0 0 0", stats());
        assertTrue(device.texts().contains("Checkmate the black king in one move."));
        String[] mate = startLevelOne();
        tapSquare(mate[0]);
        tapSquare(mate[1]);
        assertTrue(waitForText("Checkmate! Well done"));
        device.back();
        assertTrue(device.waitFor("Next Challenge", 30));
        // Solving raises level to 2 and streak to 1. Best level and best streak follow them, and
        // played and wins are each 1.
        assertEquals("2 1 2 1 1 1", stats());
        assertTrue(device.texts().contains("Checkmate the white king in two moves.")
                || device.texts().contains("Checkmate the black king in two moves."));
    }

    @Test
    public void failingAChallengeEndsTheStreak() throws Exception {
        launch(true);
        setStats("1 2 3 2 4 3");
        openChallenge();
        String[] mate = startLevelOne();
        tapSquare(mate[0]);
        // The third square is a move that does not mate.
        tapSquare(mate[2]);
        assertTrue(waitForText("That was not the fastest move to mate."));
        device.click("Try Again");
        // Try Again puts the piece back. Tapping before its view returns could miss it.
        assertTrue(waitUntil(() -> shownOn(mate[0])));
        tapSquare(mate[0]);
        tapSquare(mate[1]);
        // A mate on the second try still fails the one-move challenge.
        assertTrue(waitForText("Bad luck, you didn't do it in one move"));
        device.back();
        assertTrue(device.waitFor("Next Challenge", 30));
        // From "1 2 3 2 4 3": the streak drops to 0 and played rises to 5. Level, bests and wins
        // are unchanged.
        assertEquals("1 0 3 2 5 3", stats());
    }

    @Test
    public void resetLevelAsksAndResetsOnYesOnly() throws Exception {
        launch(true);
        setStats("3 2 3 2 4 4");
        openChallenge();
        device.click("Reset Level");
        assertTrue(device.waitFor("Are you sure you want to reset your current level and streak?", 30));
        device.click("No");
        // Waits for the dialog to close before comparing, so a No does not change the figures.
        assertTrue(waitUntil(() -> !device.texts().contains("No")));
        assertEquals("3 2 3 2 4 4", stats());
        device.click("Reset Level");
        assertTrue(device.waitFor("Yes", 30));
        device.click("Yes");
        assertTrue(device.waitFor("Next Challenge", 30));
        // Yes resets level to 1 and streak to 0 only. Bests, played and wins stay.
        assertEquals("1 0 3 2 4 4", stats());
    }

    @Test
    public void theWorldRankCountsTheUsersAbove() throws Exception {
        launch(true);
        // Ann uses device-1, the device id the app sends in these tests. Top, at level 9, is
        // ranked above her and Low, at level 2, below.
        update("insert into USERS (USR_NAME, USR_DEVICE_ID, USR_LEVEL, USR_STREAK, USR_WINS, USR_PLAYED) values "
                + "('Ann', 'device-1', 0, 0, 0, 0), ('Top', 'device-9', 9, 1, 1, 1), ('Low', 'device-9', 2, 1, 1, 1)");
        device.click("Users");
        assertTrue(device.waitFor("Ann", 30));
        device.click("Ann");
        assertTrue(device.waitFor("Checkmate Challenge", 30));
        ChessPuzzles.getApp().getOptions().setSoundEnabled(false);
        setStats("3 3 4 3 3 3");
        openChallenge();
        // The first visit shows N/A. The rank appears on reopening, once the server has her
        // figures.
        assertEquals("N/A", shown("WORLD_RANK"));
        device.back();
        openChallenge();
        assertTrue(waitUntil(() -> "1".equals(shown("WORLD_RANK"))));
        // The stored level is 4, the best level set above, not the current level 3.
        assertEquals("4", query("select USR_LEVEL from USERS where USR_NAME = 'Ann'"));
    }

    @Test
    public void theLiteTrialStartsAndExpiresAfter48Hours() throws Exception {
        launch(false);
        openChallenge();
        device.click("Next Challenge");
        assertTrue(device.waitFor("48 Hour Trial", 30));
        // No device row exists until the trial is started.
        assertEquals("0", query("select count(*) from DEVICES"));
        device.click("Start Trial");
        assertTrue(waitForText("Tap anywhere to start the game"));
        assertEquals("0", query("select timestampdiff(minute, DVC_CC_DATE, now()) from DEVICES where DVC_DEVICE_ID = 'device-1'"));

        // Backdating the trial start by 49 hours makes the next opening of the screen show it as
        // expired.
        update("update DEVICES set DVC_CC_DATE = now() - interval 49 hour");
        device.back();
        device.back();
        openChallenge();
        assertTrue(device.texts().contains("Your 48 hour trial has expired. Tap here to get the full version of the app."));
        device.click("Next Challenge");
        assertTrue(device.waitFor("Get the full version to gain access to:", 30));
    }

    @Test
    public void levelAndStreakRules() throws Exception {
        launch(true);
        setStats("1 2 2 2 4 3");
        ChessPuzzles.onPuzzleStarted();
        // From "1 2 2 2 4 3", a win raises level, streak, played and wins. The best streak follows
        // to 3, but the best level stays 2 because level 2 does not exceed it. It also clears the
        // started flag.
        ChessPuzzles.updateProgress(tracker(true), null);
        assertStored("2 3 2 3 5 4");
        assertFalse(ChessPuzzles.isPuzzleStarted());
        ChessPuzzles.updateProgress(tracker(false), null);
        // A loss zeroes the streak and raises played, leaving level and wins.
        assertStored("2 0 2 3 6 4");
        ChessPuzzles.updateProgress(tracker(true), null);
        // The next win takes level 3 past the best level, which becomes 3, and restarts the streak
        // at 1.
        assertStored("3 1 3 3 7 5");

        // A challenge left after its first move costs the streak when the screen shows again.
        ChessPuzzles.onPuzzleStarted();
        openChallenge();
        assertEquals("3 0 3 3 7 5", stats());
    }

    private ScoreTracker tracker(boolean won) {
        // One recorded move, either fast or slow. The tests rely on this to decide a win or a
        // loss.
        ScoreTracker tracker = new ScoreTracker();
        tracker.reset();
        tracker.recordMove();
        if (won) {
            tracker.recordFastMove();
        } else {
            tracker.recordSlowMove();
        }
        return tracker;
    }

    private void assertStored(String expected) {
        // Reads the stats store itself, not the panel, so these checks do not depend on the
        // screen.
        KeyValueStore store = new KeyValueStore();
        ChessPuzzles.loadStats(store);
        String result = "";
        for (String key : KEYS) {
            result += (result.isEmpty() ? "" : " ") + store.get(key);
        }
        assertEquals(expected, result);
    }
}
