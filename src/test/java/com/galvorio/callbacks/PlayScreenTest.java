/*
 * Exercises PlayScreen on seed rows from three tables, pushed straight onto the app rather than
 * reached through menus, with moves made by tapping board squares. setUp creates and selects a
 * user. open reads the row through the app's own query path, builds the GameRecord with the
 * matching loader, pushes the screen and waits for it to settle. After each action, settle waits
 * out fetching and the opponent's turn, and userGame polls USER_GAMES until the save has written
 * the row. Grading, points, modes, locks and server failure are then checked against both the
 * shown texts and the stored columns.
 */
package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galvorio.Device;
import com.galvorio.StandIns;
import com.galvorio.chess.ChessRules;
import com.galvorio.chess.MoveState;
import com.galvorio.chess.Piece;
import com.galvorio.chess.PieceType;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Page;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;
import com.galvorio.ui.ValueUtils;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.TablebaseServer;

/**
 * PlayScreen on seed positions, opened as the browser, challenge and course screens open it, played
 * by taps on the board against the stand-in servers. A phone-sized screen, so the panels under the
 * board show in full.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PlayScreenTest {
    private Device device;
    /**
     * Set by open, or directly in the server test; tap and bestMove read its board.
     */
    private PlayScreen page;

    /** Keeps the payload that a trigger of the app hands on. */
    static class Keep extends Task {
        /**
         * No body is needed, because await reads payload, which is set before the task runs.
         */
        @Override
        public void execute() {
        }
    }

    /** Starts the app and picks a new user on the Users page, as a new user does. */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        device = Device.launch();
        device.click("Users");
        assertTrue(device.waitFor("Create", 10));
        device.idle(1);
        device.type("Ann");
        device.click("Create");
        assertTrue(device.waitFor("Ann", 10));
        device.idle(1);
        device.click("Ann");
        assertTrue(device.waitFor("Users", 10));
    }

    private Object await(Keep keep) {
        // Waits up to 600 × 0.1 s = 60 s and returns null if no payload is ever handed on.
        for (int i = 0; i < 600 && keep.payload == null; i++) {
            device.idle(0.1);
        }
        return keep.payload;
    }

    /** Runs the statement through the app's own query path. */
    private QueryResult rows(String sql) {
        Keep keep = new Keep();
        Page top = ChessPuzzles.getApp().currentPage();
        // The top page runs the query and wraps the Keep in an action of its own, which hands the
        // result to keep.payload.
        top.query(sql, top.createAction(new ActionWrapper(keep)));
        return (QueryResult) await(keep);
    }

    private KeyValueStore row(String sql) {
        // Only the first row is used.
        return rows(sql).getRow(0);
    }

    /** The game's USER_GAMES row, once the app's save has written it. */
    private KeyValueStore userGame(int id) {
        String sql = "select * from USER_GAMES where USG_GAME_ID = " + id;
        // Re-queries up to 50 times, idling 0.1 s between, while no row exists; the row is then
        // read with one more query.
        for (int i = 0; i < 50 && rows(sql).getRowCount() == 0; i++) {
            device.idle(0.1);
        }
        return row(sql);
    }

    /** Loads the seed row with its table's loader: END_GAME 1001.., COURSE 2001.., END_CHECKMATES 3001... */
    private void open(int id) {
        GameRecord record = new GameRecord();
        // The id's range picks the table and loader, e.g. 2009 is a COURSE row.
        if (id < 2000) {
            record.loadEndgame(row("select * from END_GAME where EGM_ID = " + id));
        } else if (id < 3000) {
            record.loadCourse(row("select * from COURSE where CRS_ID = " + id));
        } else {
            record.loadExercise(row("select * from END_CHECKMATES where ECM_ID = " + id));
        }
        page = new PlayScreen();
        page.setConfig(record);
        ChessPuzzles.getApp().pushScreen(page);
        settle();
    }

    /** Waits while the moves are fetched or the opponent is thinking. */
    private void settle() {
        device.idle(1);
        // Waits up to 900 × 0.1 s = 90 s while the fetch message or a "s turn..." message shows,
        // with a second's idle before and after.
        for (int i = 0; i < 900 && (shows("Fetching game...") || shows("s turn...")); i++) {
            device.idle(0.1);
        }
        device.idle(1);
    }

    private boolean shows(String part) {
        // Matches against the string form of the whole text list, so a part is found inside any
        // single text.
        return device.texts().toString().contains(part);
    }

    /** Waits for a shown text to contain the part, e.g. a message that a later fetch completes. */
    private boolean showsSoon(String part) {
        // Waits up to 300 × 0.1 s = 30 s.
        for (int i = 0; i < 300 && !shows(part); i++) {
            device.idle(0.1);
        }
        return shows(part);
    }

    private void tap(String square) {
        View view = ChessRules.getTileAt(ChessRules.parseSquare(square), page.getSquares()).getView().getContainer();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        device.tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private void move(String from, String to) {
        tap(from);
        tap(to);
        settle();
    }

    private void click(String text) {
        // A failing assertion names the text that could not be clicked.
        assertTrue(text, device.click(text));
        settle();
    }

    /** The first of the fastest moves the tablebase stand-in gives for the board, as e2e4. */
    private String bestMove() {
        // Uses a loader of its own, given the page's squares and FEN, to ask the tablebase server;
        // its result is the list of scored moves.
        Keep keep = new Keep();
        BestMovesLoader loader = new BestMovesLoader();
        loader.setResultSink(page.createAction(new ActionWrapper(keep)));
        loader.setCurrentSquares(page.getSquares());
        loader.setCurrentFen(page.getFen());
        loader.queryBestMoves();
        ArrayList moves = (ArrayList) await(keep);
        // Of the moves sharing the best score the first is taken, and its start and end square
        // names are joined, e.g. "g1b1".
        MoveState best = (MoveState) ChessPuzzles.getBestMoves(moves, ChessPuzzles.getBestScore(moves)).get(0);
        return ChessRules.squareName(best.getStartPosition()) + ChessRules.squareName(best.getEndPosition());
    }

    private int number(KeyValueStore row, String column) {
        return ValueUtils.parseInt(row.get(column));
    }

    @Test
    public void aWinningLineIsGradedGoodMoveByMoveAndSavedWithItsPoints() {
        open(3003); // checkmate challenge: after b2-b1=Q, White mates in 2 (Rxb1, Kh7, Rh1)
        // Before the first tap, the screen only announces Black's coming move.
        assertTrue(shows("Black is about to play b2") && shows("Tap to start"));
        // Any tap starts the game; d4 is simply a square on the board.
        tap("d4");
        assertTrue(shows("Black played b2") && shows("Your turn.") && shows("Mate in 2"));
        assertFalse(shows("Tap to start"));

        move("g1", "b1");
        assertTrue(shows("Black played Kh8") && shows("Mate in 1"));
        move("b1", "h1");
        assertTrue(shows("Checkmate! Well done you did it in two moves."));

        KeyValueStore saved = userGame(3003);
        assertEquals("W", saved.get("USG_RESULT_C"));
        // Both moves were fastest, so the score is 100 with 2 moves stored.
        assertEquals(100, number(saved, "USG_SCORE_C"));
        assertEquals(2, number(saved, "USG_MOVES_C"));
        assertEquals(1, number(saved, "USG_COUNT"));
        // A fastest move is worth 10 points, less one for every ten seconds taken.
        assertEquals(Math.max(0, 20 - number(saved, "USG_TIME_C") / 100), number(saved, "USG_POINTS_C"));
    }

    @Test
    public void aBadMoveIsMarkedBadWithItsThreatsAndTryAgainTakesItBack() {
        open(3003);
        tap("d4");
        String start = page.getFen();

        move("f7", "f8"); // frees the queen to mate
        // The threat text arrives with a later fetch, so showsSoon waits for it.
        assertTrue(showsSoon("This allows Black to win with "));
        assertTrue(shows("Try Again") && shows("Play On") && shows("Best Moves"));

        click("Try Again");
        // Try Again restores the exact FEN from before the bad move.
        assertEquals(start, page.getFen());
        assertTrue(shows("Mate in 2"));
        move("g1", "b1"); // the fastest move on the retry
        move("b1", "h1");
        assertTrue(shows("Checkmate! Bad luck, you didn't do it in two moves."));

        // The retried move scores 1 of 2 and its loss is taken back: (1 + 2) of 4.
        KeyValueStore saved = userGame(3003);
        assertEquals(75, number(saved, "USG_SCORE_C"));
        // At 75% the move points are 15 instead of 20, less one per 100 time units.
        assertEquals(Math.max(0, 15 - number(saved, "USG_TIME_C") / 100), number(saved, "USG_POINTS_C"));
    }

    @Test
    public void slowerAndStalematingMovesPlayOnGoBackAndTheBestMoves() {
        open(3001); // after Kb8-a8, Qc8 mates at once
        tap("d4");
        String start = page.getFen();

        move("c1", "c6");
        assertTrue(shows("That was not the fastest move to mate."));
        click("Try Again");
        move("c1", "c7");
        // The second try at the same move stalemates.
        assertTrue(shows("Stalemate! The game is a draw because Black has no legal moves."));

        click("Play On");
        assertTrue(shows("You were temporarily carrying on from a bad move."));
        // Go Back returns to the position before the stalemating move, which is the start.
        click("Go Back");
        assertEquals(start, page.getFen());

        click("Best Moves");
        assertTrue(shows("The game has been restricted to only the correct moves from this position."));
        move("c1", "c2"); // not a best move: refused
        assertEquals(start, page.getFen());
        move("c1", "c8");
        // Only the first attempt at a move is scored, and it was a slower one.
        assertTrue(shows("Checkmate! Bad luck, you didn't do it in one move."));
        assertEquals(0, number(userGame(3001), "USG_SCORE_C"));
    }

    @Test
    public void aDrawingDefenceEndsInADrawWithItsPoints() {
        ChessPuzzles.getApp().getOptions().setSoundEnabled(false);
        open(2009); // course, Black to draw: the king catches the pawn
        // Makes at most 8 king moves, stopping once the end panel's Exit shows.
        for (int i = 0; i < 8 && !shows("Exit"); i++) {
            String king = "";
            String pawn = "";
            // Scans all 64 squares for the lowercase king and for a pawn; if there are several
            // pawns, the last one scanned wins.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // col 0..7 gives a..h and row 0..7 gives 1..8, e.g. col 3, row 4 is d5.
                    String square = "" + (char) ('a' + col) + (row + 1);
                    Piece piece = ChessRules.getTileAt(ChessRules.parseSquare(square), page.getSquares()).getPiece();
                    if (piece != null && piece.getPieceType() == PieceType.KING && !piece.isUppercase()) {
                        king = square;
                    }
                    if (piece != null && piece.getPieceType() == PieceType.PAWN) {
                        pawn = square;
                    }
                }
            }
            // Steps one square toward the pawn on each axis using the sign of the difference: a
            // king on e5 with the pawn on c3 moves to d4, and an equal file or rank keeps that
            // coordinate.
            move(king, "" + (char) (king.charAt(0) + Integer.signum(pawn.charAt(0) - king.charAt(0)))
                + (char) (king.charAt(1) + Integer.signum(pawn.charAt(1) - king.charAt(1))));
        }
        assertTrue(shows("Drawn game! Well done. The game is a draw because neither side can checkmate the other."));

        KeyValueStore saved = userGame(2009);
        assertEquals("D", saved.get("USG_RESULT_C"));
        assertEquals(100, number(saved, "USG_SCORE_C"));
        // Ten points per move at full score, less one per 100 time units, floored at 0: 5 moves in
        // 340 units give 50 − 3 = 47.
        int points = Math.max(0, 10 * number(saved, "USG_MOVES_C") - number(saved, "USG_TIME_C") / 100);
        assertEquals(points, number(saved, "USG_POINTS_C"));
        // The end panel shows the same number as the stored row.
        assertTrue(shows("You scored " + points + "."));
    }

    @Test
    public void aLostWinEndsARealGameWithItsSummaryAndReplayStartsAgain() {
        // In Real mode the results are read from the _R columns rather than the _C ones.
        ChessPuzzles.getApp().getOptions().setModeByName("Real");
        open(1001);
        tap("d4");
        move("d1", "d3"); // gives the queen away: Kxd3 is the only defence that draws
        // The draw scores 0% and is saved at once with a count of 1.
        assertTrue(shows("Drawn game!") && shows("You scored 0%"));
        KeyValueStore saved = userGame(1001);
        assertEquals("D", saved.get("USG_RESULT_R"));
        assertEquals(1, number(saved, "USG_COUNT"));

        click("Details");
        assertTrue(shows("Game Details") && shows("Result: Draw") && shows("Game Mode: Real") && shows("Lose/Draw"));
        // On failure, the message lists all the shown texts.
        assertTrue(device.texts().toString(), shows(" / 2 = 0%"));
        click("Close");

        click("Replay");
        // Replay asks for confirmation, and the restarted game no longer shows Details.
        click("Yes");
        assertTrue(shows("Tap anywhere to start the game."));
        assertFalse(shows("Details"));
    }

    @Test
    public void coachSavesALostWinAtOnceAndRestarts() {
        // Coach mode saves the lost win to the _C columns as soon as the win is gone.
        ChessPuzzles.getApp().getOptions().setModeByName("Coach");
        open(1004);
        tap("d4");
        move("g1", "g2"); // the king takes the rook
        assertTrue(shows("You can no longer win. You should have played "));
        KeyValueStore saved = userGame(1004);
        assertEquals(1, number(saved, "USG_COUNT"));
        assertEquals("D", saved.get("USG_RESULT_C"));

        click("Restart");
        assertTrue(shows("Tap anywhere to start the game."));
    }

    @Test
    public void leavingAfterMoreThanFiveMovesSavesTheUnfinishedGame() {
        ChessPuzzles.getApp().getOptions().setModeByName("Real");
        open(1004);
        tap("d4");
        // Plays six best moves, each asked for on the current board, so the game has more than
        // five moves when it is left.
        for (int i = 0; i < 6; i++) {
            String best = bestMove();
            move(best.substring(0, 2), best.substring(2));
        }
        device.back();
        // Two seconds let the save made on leaving reach the server.
        device.idle(2);
        // Leaving a won position counts as resigning it.
        KeyValueStore saved = userGame(1004);
        assertEquals(1, number(saved, "USG_COUNT"));
        // All six moves are stored along with the loss.
        assertEquals(6, number(saved, "USG_MOVES_R"));
        assertEquals("L", saved.get("USG_RESULT_R"));
    }

    @Test
    public void theLiteLockOpensTheFullVersionPageAndTheFullVersionPlays() {
        open(1002); // not free
        // The exact lock message shown over a game that is not free.
        String lock = "This game is not playable on the lite version of the app. Tap here to get the full version.";
        click(lock);
        assertTrue(shows("Get Full Version"));
        click("Close");
        tap("d4");
        // While the game is locked, the start tap does not begin play.
        assertFalse(shows("Your turn."));
        device.back();

        open(1003); // free: the lite version promotes
        assertFalse(shows(lock));
        tap("d4");
        // A pawn moving from e7 to e8 brings up the promotion choice, and Queen picks the piece.
        tap("e7");
        tap("e8");
        click("Queen");
        assertTrue(shows("Black played K") && shows("100%"));
        // The FEN's eighth rank begins 4Q3, which is a queen on e8.
        assertTrue(page.getFen().startsWith("4Q3/"));
        device.back();

        ChessPuzzles.getApp().getOptions().setSoundEnabled(false);
        open(1002);
        assertFalse(shows(lock));
        tap("d4");
        assertTrue(shows("Your turn."));
    }

    @Test
    public void withoutTheServersTheConnectionErrorShowsAndRetryLoadsTheGameAndItsLike() throws Exception {
        GameRecord record = new GameRecord();
        // The record is read while the SQL server is still up, so only the screen's own loads meet
        // the outage.
        record.loadEndgame(row("select * from END_GAME where EGM_ID = 1001"));
        StandIns.stopSql();
        // Both tablebase endpoints refuse as well, so nothing the screen needs can load.
        TablebaseServer.refuseSoap(true);
        TablebaseServer.refuseJson(true);
        page = new PlayScreen();
        page.setConfig(record);
        ChessPuzzles.getApp().pushScreen(page);
        assertTrue(device.waitFor("Cannot Connect to Server", 20));

        // Restarts the servers before Retry reloads the game.
        StandIns.start();
        click("Retry");
        assertTrue(shows("Tap anywhere to start the game."));
        // The like image is tapped at its window centre, and the save sets USG_LIKED to Y.
        View like = page.getComponent("LIKED_IMAGE").getContainer();
        assertTrue(like.isShown());
        int[] at = new int[2];
        like.getLocationInWindow(at);
        device.tap(at[0] + like.getWidth() / 2f, at[1] + like.getHeight() / 2f);
        device.idle(2);
        assertEquals("Y", userGame(1001).get("USG_LIKED"));
    }
}
