/*
 * Drives the app through a simulated device to check the Endgame Course screens for a new user:
 * the module list with its totals, a module's game list and lite locks, winning a game with
 * tablebase moves, and storing a course result in USER_GAMES. setUp clears AppHelper's cached
 * screen size, launches, creates and selects the user, then opens the course; each test then steps
 * down through module and game. Results are read from the ordered list of shown texts, so fixed
 * offsets from a known text pick out a row's cells.
 */
package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galvorio.Device;
import com.galvorio.StandIns;
import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.DbRequest;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.WebUtils;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Endgame Course as a new user opens it from the first screen, on the seed modules: module 1
 * has three games, all free, module 2 four, all full version only. The screen
 * is tall enough to show a whole module; AppHelper measures it again for this class and the next
 * (it keeps one size for the JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CourseScreenTest {
    /**
     * Each game text is both the label the tests click and the anchor for offsets into that game's
     * row.
     */
    private static final String GAME_1 = "White to play and mate. Cut the king off with the queen, then bring your own king up.";
    private static final String GAME_3 = "White to play and mate. Watch out for stalemate when the king reaches the edge.";
    private static final String LOCK = "Full Version Only";

    private Device device;
    private QueryResult answer;

    @Before
    public void setUp() throws Exception {
        // This is also cleared before launch, so this run measures the h1600dp screen rather than
        // reusing a size left by an earlier class.
        forgetScreenSize();
        StandIns.start();
        device = Device.launch();
        device.click("Users");
        assertTrue(device.waitFor("New User", 5));
        device.click("New User");
        device.type("Ann");
        device.click("Create");
        assertTrue(device.waitFor("Select a user below to play", 10));
        device.click("Ann");
        assertTrue(device.waitFor("Endgame Course", 5));
        openCourse();
    }

    @After
    public void forgetScreenSize() throws Exception {
        // screenSize is static, so it is reset through reflection, and setting a static field
        // takes null as the instance.
        Field screenSize = AppHelper.class.getDeclaredField("screenSize");
        screenSize.setAccessible(true);
        screenSize.set(null, null);
    }

    private void openCourse() {
        device.click("Endgame Course");
        assertTrue(device.waitFor("Mating with the Queen", 10));
    }

    private void openModule(String header, String firstGame) {
        device.click(header);
        assertTrue(device.waitFor(firstGame, 10));
    }

    private PlayScreen openGame(String text) {
        assertTrue(device.click(text));
        assertTrue(device.waitFor("h", 20));
        device.idle(1);
        // The game's message (CRS_DIALOG), when it has one.
        device.click("OK");
        return (PlayScreen) ChessPuzzles.getApp().currentPage();
    }

    /** Plays the tablebase's best move, each after the reply, until the end panel shows. */
    private void win(PlayScreen game) throws Exception {
        // The side to move at the start is the player's; the FEN's second field is w or b.
        String side = game.getFen().split(" ")[1];
        while (!device.texts().contains("Exit")) {
            String uci = bestMove(game.getFen());
            tap(game, uci.substring(0, 2));
            tap(game, uci.substring(2, 4));
            // Waits up to 600 × 0.1 s = 60 s for the reply, ending once the player is to move
            // again or the end panel's Exit shows.
            for (int wait = 0; wait < 600 && !device.texts().contains("Exit") && !game.getFen().split(" ")[1].equals(side); wait++) {
                device.idle(0.1);
            }
            device.idle(0.5);
        }
    }

    private void tap(PlayScreen game, String square) {
        // Taps the centre of the square's container view in window coordinates.
        View view = ChessRules.getTileAt(ChessRules.parseSquare(square), game.getSquares()).getView().getContainer();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        device.tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private String bestMove(String fen) throws Exception {
        // getFen gives four FEN fields, e.g. "q7/8/8/8/3K4/8/8/6k1 b - -", so " 0 1" adds the move
        // counters before the position is URL-encoded onto the tablebase address.
        URL url = new URL(device.getActivity().getString(R.string.tablebase_json_url) + URLEncoder.encode(fen + " 0 1", StandardCharsets.UTF_8));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("bestmove");
        }
    }

    /** The text shown right after the given one, e.g. a module's total after its header. */
    private String after(String text) {
        List<String> texts = device.texts();
        // If the text is not shown, indexOf gives -1 and this returns the first text instead of
        // failing.
        return texts.get(texts.indexOf(text) + 1);
    }

    /** Points in "You scored N." */
    private String scored() {
        for (String text : device.texts()) {
            int at = text.indexOf("You scored ");
            if (at >= 0) {
                // 11 is the length of "You scored ", so the result is the characters up to the
                // next full stop, e.g. "57"; it is null when no text has the phrase.
                return text.substring(at + 11, text.indexOf('.', at));
            }
        }
        return null;
    }

    @Test
    public void listsTheSeedModulesWithTheirTotals() {
        // A new user has no points yet, so the first module's total is 0.
        assertEquals("0", after("Mating with the Queen"));
        assertTrue(device.texts().contains("King and Pawn"));
    }

    @Test
    public void moduleListsItsGamesAndTheLiteVersionLocksTheFullVersionOnes() {
        openModule("Mating with the Queen", GAME_1);
        List<String> texts = device.texts();
        // The fourth text after a game's text is its side to play.
        assertEquals("White", texts.get(texts.indexOf(GAME_1) + 4));
        assertEquals(0, Collections.frequency(texts, LOCK));
        device.back();
        openModule("King and Pawn", "Select a game below to start playing.");
        // The heading shows before the module's games arrive.
        for (int i = 0; i < 50 && !device.texts().contains(LOCK); i++) {
            device.idle(0.1);
        }
        // Each of module 2's four games carries the lock, while module 1 showed none.
        assertEquals(4, Collections.frequency(device.texts(), LOCK));
        device.click(LOCK);
        assertTrue(device.waitFor("Get Full Version", 5));
    }

    @Test
    public void winningALastGameShowsTheModuleCompleteWithItsPointsWhichThePagesAndServerKeep() throws Exception {
        openModule("Mating with the Queen", GAME_1);
        // Game 3 is the module's last, so winning it completes the module and the end panel shows
        // the module's points.
        win(openGame(GAME_3));
        String points = scored();
        assertTrue(Integer.parseInt(points) > 0);
        assertTrue(device.texts().contains("Module points: " + points));
        device.click("Close");
        device.click("Exit");
        assertTrue(device.waitFor(GAME_3, 5));
        List<String> texts = device.texts();
        // Offsets 5 and 6 from the game's text are its play count and its points.
        assertEquals("1", texts.get(texts.indexOf(GAME_3) + 5));
        assertEquals(points, texts.get(texts.indexOf(GAME_3) + 6));
        // The same points show as the module total on the game list, on the module list after one
        // back, and after reopening the course from the first screen.
        assertEquals(points, after("Mating with the Queen"));
        device.back();
        assertEquals(points, after("Mating with the Queen"));
        device.back();
        openCourse();
        assertEquals(points, after("Mating with the Queen"));
    }

    @Test
    public void nextOpensTheFollowingGameAndTheWonGameKeepsItsScore() throws Exception {
        openModule("Mating with the Queen", GAME_1);
        PlayScreen game = openGame(GAME_1);
        win(game);
        String points = scored();
        device.click("Next Game");
        device.idle(2);
        PlayScreen next = (PlayScreen) ChessPuzzles.getApp().currentPage();
        // Next Game pushes a new PlayScreen holding the module's following game.
        assertTrue(next != game);
        assertEquals("q7/8/8/8/3K4/8/8/6k1 b - -", next.getFen());
        device.back();
        assertTrue(device.waitFor(GAME_1, 5));
        List<String> texts = device.texts();
        // The won game's row still shows its points after leaving the next game.
        assertEquals(points, texts.get(texts.indexOf(GAME_1) + 6));
        assertEquals(points, after("Mating with the Queen"));
    }

    /** The user's USER_GAMES row of game 2002 once its play count is the given one. */
    private KeyValueStore userGame(String count) {
        // Only this user's row for game 2002 is selected.
        String sql = "select * from USER_GAMES where USG_GAME_ID = '2002' and USG_USR_ID = "
            + WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId());
        // Sends up to 50 queries. Each one resets answer, waits for the trigger's task to fill it,
        // and returns the row once USG_COUNT equals the given text; otherwise it gives null after
        // the last try.
        for (int i = 0; i < 50; i++) {
            answer = null;
            Trigger trigger = new Trigger();
            trigger.setAction(new ActionWrapper(new Task() {
                @Override
                public void execute() {
                    // answer is a field so the anonymous task can set it, and payload holds the
                    // QueryResult handed to the trigger.
                    answer = (QueryResult) payload;
                }
            }));
            new DbRequest().queryWithCallback(sql, trigger);
            while (answer == null) {
                device.idle(0.05);
            }
            if (answer.getRowCount() > 0 && count.equals(answer.getRow(0).get("USG_COUNT"))) {
                return answer.getRow(0);
            }
        }
        return null;
    }

    @Test
    public void aCourseResultIsCountedAndStoredOnlyWhenItsPointsAreHigher() {
        // The poll below waits until this inserted row reads USG_COUNT "0".
        new DbRequest().query("insert into USER_GAMES (USG_GAME_ID, USG_USR_ID) values ('2002', "
            + WebUtils.quoteString(ChessRules.getContext().getOptions().getUserId()) + ")");
        KeyValueStore stored = userGame("0");
        KeyValueStore data = new KeyValueStore();
        data.put("CRS_ID", "2002");
        data.put("CRS_AIM", "W");
        data.put("CRS_FEN", "8/8/8/3k4/8/8/8/4KQ2 w");
        GameRecord course = new GameRecord();
        // Only the id, aim and position are filled in, in the row-shaped store that loadCourse
        // reads.
        course.loadCourse(data);
        // Score 100, time 300 and 6 moves against aim W give 6 × 10 = 60, less 300 / 100 = 3,
        // which is 57 points.
        ChessPuzzles.saveResult(course, 100, stored, "W", 300, 6);
        KeyValueStore first = userGame("1");
        // The row passed in keeps its old count; the saved values are read back from the table.
        assertEquals("0", stored.get("USG_COUNT"));
        assertEquals("57", first.get("USG_POINTS_C"));
        assertEquals("W", first.get("USG_RESULT_C"));
        // Half the score gives 30 − 3 = 27, below 57, so the stored points stay while the count
        // rises to 2.
        ChessPuzzles.saveResult(course, 50, first, "W", 300, 6);
        assertEquals("57", userGame("2").get("USG_POINTS_C"));
        // A D against aim W scores 0, so the time of the better result, 300, is kept while the
        // count reaches 3.
        ChessPuzzles.saveResult(course, 100, first, "D", 100, 6);
        assertEquals("300", userGame("3").get("USG_TIME_C"));
    }
}
