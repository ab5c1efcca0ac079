/*
 * Checks the game browser on the seed games through a simulated device: the default list, piece
 * filters set by dragging or through GameOptions, the game-number field, a server outage with
 * Retry, playing a game to mate, and the lite lock. Each test starts from open, which launches the
 * app and waits for the first game to be listed. Tests read the list from the shown texts, tap
 * views at their window centres, and ask the tablebase server for White's moves.
 */
package com.galvorio.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.galvorio.Device;
import com.galvorio.StandIns;
import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Widget;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game browser as a user reaches it from the first screen, on the seed data (a tall screen shows it whole). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class GameBrowserTest {

    private Device device;

    @Before
    public void open() throws Exception {
        StandIns.start();
        device = Device.launch();
        device.click("Game Browser");
        // E1001 showing means the first list query has come back.
        assertTrue(device.waitFor("E1001", 20));
    }

    private GameBrowser browser() {
        return (GameBrowser) ChessPuzzles.getApp().currentPage();
    }

    /** The game numbers listed, in order. */
    private List<String> games() {
        List<String> result = new ArrayList<>();
        for (String text : device.texts()) {
            // A game number is E, M, H or X followed by digits, e.g. E1001, and the texts are kept
            // in screen order.
            if (text.matches("[EMHX]\\d+")) {
                result.add(text);
            }
        }
        return result;
    }

    private void drag(Widget from, Widget to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getContainer().getLocationInWindow(a);
        to.getContainer().getLocationInWindow(b);
        // The start point offsets both axes by half the source's width, which lands on its centre
        // when the widget is square; the end point uses the target's width and height.
        float half = from.getContainer().getWidth() / 2f;
        device.drag(a[0] + half, a[1] + half, b[0] + to.getContainer().getWidth() / 2f, b[1] + to.getContainer().getHeight() / 2f);
        // Gives the drop's handling a second to rebuild the panel.
        device.idle(1);
    }

    /** Taps the field into edit mode and types the text, as the keyboard does. */
    private void edit(EditText field, String text) {
        int[] at = new int[2];
        field.getLocationInWindow(at);
        device.tap(at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f);
        device.type(text);
    }

    @Test
    public void listsTheSeedPositionsWithABoardEach() {
        // Easy, Unplayed, lite: the three easy games, free ones first.
        List<String> games = games();
        assertEquals(3, games.size());
        assertTrue(games.containsAll(List.of("E1001", "E1002", "E1003")));
        assertEquals("E1002", games.get(2));
        // Each of the three boards has an image view per square, so there are at least 192.
        assertTrue(all(browser().getRootView()).stream().filter(ImageView.class::isInstance).count() >= 3 * 64);
    }

    @Test
    public void aPieceOnAFilterTileNarrowsTheListAndTakingItOffRestoresIt() {
        device.click("Filter");
        device.idle(1);
        // The palette's queen onto the first white include tile: games with a queen on the player's side.
        drag(browser().getComponent("Q"), browser().getComponent("TILE_W1"));
        // The filter summary gains the piece code "Qv" once the list reloads.
        assertTrue(device.waitFor("Qv, Easy, Unplayed", 10));
        assertEquals(List.of("E1001"), games());
        // The filter panel is rebuilt with the queen on its tile; dragged back to the palette, it clears.
        Widget palette = null;
        // The rebuilt panel has its own palette widgets, and the last child labelled Q becomes the
        // drop target.
        for (Object child : ((ControlGroup) browser().getContainer("PIECE_FILTER")).getChildren()) {
            if ("Q".equals(((Widget) child).getLabel())) {
                palette = (Widget) child;
            }
        }
        drag(browser().getComponent("Q"), palette);
        assertTrue(device.waitFor("Easy, Unplayed", 10));
        // All three easy games return once the include tile is empty.
        assertEquals(3, games().size());
    }

    @Test
    public void aGameNumberThatMatchesNothingShowsAnEmptyList() {
        device.click("Filter");
        device.idle(1);
        // The game-number field is the first EditText in the browser's view tree.
        EditText field = (EditText) all(browser().getRootView()).stream().filter(EditText.class::isInstance).findFirst().get();
        // The field takes whole numbers: a game's code with its letter is taken out again.
        edit(field, "E1001");
        // The field stays empty and the list keeps its three games.
        assertEquals("", field.getText().toString());
        assertEquals(3, games().size());
        edit(field, "99999");
        // A number with no match reloads to an empty list, with a message that names the filter.
        assertTrue(device.waitFor("There are no games for the current filter (Game No = '99999'). Try changing it.", 20));
        assertEquals(List.of(), games());
        // An empty result is not reported as a connection failure.
        assertFalse(device.texts().contains("Cannot Connect to Server"));
    }

    @Test
    public void aDifficultyChosenWhileTheServerIsDownIsListedOnRetry() throws Exception {
        device.click("Filter");
        device.idle(1);
        // With the SQL server stopped, choosing Medium fails to load and the list empties.
        StandIns.stopSql();
        device.click("Medium");
        assertTrue(device.waitFor("Cannot Connect to Server", 20));
        assertEquals(List.of(), games());
        StandIns.start();
        // Retry repeats the query for the difficulty chosen during the outage, listing the three
        // medium games.
        device.click("Retry");
        assertTrue(device.waitFor("M1004", 20));
        assertEquals(3, games().size());
        assertTrue(games().stream().allMatch(game -> game.startsWith("M")));
    }

    @Test
    public void aGameOpensInPlayScreenAndOncePlayedIsListedAsPlayed() throws Exception {
        device.click("E1001");
        assertTrue(waitForPart("Tap anywhere to start the game.", 20));
        PlayScreen play = (PlayScreen) ChessPuzzles.getApp().currentPage();
        // The prompt accepts a tap anywhere, so a fixed point starts the game.
        device.tap(200, 700);
        // White mates with the tablebase's best moves; Black answers.
        for (int move = 0; move < 20 && !play.isGameOver(); move++) {
            for (int i = 0; i < 100 && !play.getFen().contains(" w "); i++) {
                device.idle(0.2);
            }
            device.idle(1);
            String uci = bestMove(play.getFen());
            // A move is two taps: the tile of the UCI move's first square, then the tile of its
            // second.
            tap(ChessRules.getTileAt(ChessRules.parseSquare(uci.substring(0, 2)), play.getSquares()).getView());
            tap(ChessRules.getTileAt(ChessRules.parseSquare(uci.substring(2, 4)), play.getSquares()).getView());
            device.idle(1);
        }
        assertTrue(waitForPart("Checkmate! You won.", 10));
        device.back();
        // The default Unplayed filter now leaves E1001 out.
        assertTrue(device.waitFor("E1002", 10));
        assertFalse(games().contains("E1001"));
        device.click("Filter");
        device.idle(1);
        device.click("Played");
        assertTrue(device.waitFor("Score (Training)", 10));
        assertEquals(List.of("E1001"), games());
        List<String> texts = device.texts();
        // The second text after the game number is its play count.
        assertEquals("1", texts.get(texts.indexOf("E1001") + 2));
    }

    @Test
    public void aLockedGameOpensTheFullVersionPageWhoseButtonOpensTheStore() {
        assertTrue(device.texts().contains("Full Version Only"));
        device.click("Full Version Only");
        assertTrue(device.waitFor("Get Full Version", 5));
        press("Get Full Version");
        // The button starts a view intent for the store page, which Robolectric records rather
        // than launching.
        Intent intent = shadowOf(device.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galvorio.callbacks.full", intent.getDataString());
        // The full-version page closes once the store opens, and the sound option is left on.
        assertFalse(device.texts().contains("Get Full Version"));
        assertTrue(ChessPuzzles.getApp().getOptions().isSoundEnabled());
    }

    @Test
    public void thePieceFiltersBuildTheirSqlClauses() {
        // Options are set directly and display() reloads the list; three seconds let the query
        // return.
        GameOptions options = ChessPuzzles.getApp().getOptions();
        // Two white rooks: only E1002 has them.
        options.setWhiteIncluded("RR");
        browser().display();
        device.idle(3);
        assertEquals(List.of("E1002"), games());
        // Each piece filter is cleared before the next is set so they do not combine, and the
        // difficulty changes only for the last check.
        options.setWhiteIncluded(null);
        // Omitting a white queen drops E1001, leaving two of the three easy games.
        options.setWhiteOmitted("Q");
        browser().display();
        device.idle(3);
        assertEquals(2, games().size());
        assertFalse(games().contains("E1001"));
        options.setWhiteOmitted(null);
        options.setBlackIncluded("P");
        options.setDifficultyByName("Medium");
        browser().display();
        device.idle(3);
        assertEquals(List.of("M1006"), games());
    }

    /** Waits until some shown text contains the part. */
    private boolean waitForPart(String part, double seconds) {
        // Polls every 0.2 s until the time runs out, and gives false if the part never shows.
        for (double waited = 0; waited < seconds; waited += 0.2) {
            if (device.texts().stream().anyMatch(text -> text.contains(part))) {
                return true;
            }
            device.idle(0.2);
        }
        return false;
    }

    private void tap(Widget widget) {
        int[] at = new int[2];
        widget.getContainer().getLocationInWindow(at);
        device.tap(at[0] + widget.getContainer().getWidth() / 2f, at[1] + widget.getContainer().getHeight() / 2f);
    }

    /** The tablebase stand-in's best move for the position, as UCI. */
    private String bestMove(String fen) throws Exception {
        // The four FEN fields plus " 0 1" for the move counters form the position sent to the
        // tablebase.
        String url = device.getActivity().getString(R.string.tablebase_json_url) + URLEncoder.encode(fen + " 0 1", StandardCharsets.UTF_8);
        try (InputStream in = new URL(url).openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // 13 is the length of "bestmove": " including the quote that opens the value, so the
            // move runs to the next quote. This relies on exactly one space after the colon in the
            // reply.
            int at = json.indexOf("\"bestmove\": \"") + 13;
            return json.substring(at, json.indexOf('"', at));
        }
    }

    /** Clicks the shown view with the text through its click listener (its layout may lie outside its parent's bounds). */
    private void press(String text) {
        // Searches the whole window depth first for the first shown TextView with exactly this
        // text, and does nothing when none matches.
        for (View view : all(device.getActivity().getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                device.idle(1);
                return;
            }
        }
    }

    private static List<View> all(View view) {
        // Pre-order traversal: the view itself comes first, then each child's subtree in child
        // order, so every descendant is listed once.
        List<View> result = new ArrayList<>();
        result.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
