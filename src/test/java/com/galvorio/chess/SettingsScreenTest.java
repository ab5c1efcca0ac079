/*
 * Checks that the colour-labels option belongs to the selected user. Picking a user writes the
 * selected-user file and clears the cached options so that they are read again. A change made on
 * the settings page survives a second launch, the board page then shows no clocks, and another
 * user still has the option on.
 */
package com.galvorio.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvorio.ui.Box;
import com.galvorio.ui.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private void pickUser(String user) {
        // As the users page does when a user is picked.
        FileUtils.saveFile(ChessRules.getSelectedUserFileName(), user);
        ChessRules.getContext().getOptions().clear();
    }

    @Test
    public void optionIsSavedPerUserKeptOverARestartAndShownByTheBoard() {
        TestApp.start();
        pickUser("7~Ann");
        SettingsScreen page = TestApp.open(new SettingsScreen());
        assertEquals("On", page.getComponent("COLOUR_LABELS").getText());
        assertTrue(TestApp.click(((Box) page.getComponent("COLOUR_LABELS")).createView(), "Off"));
        assertFalse(ChessRules.getContext().getOptions().isColourLabels());
        // The second launch has to read Ann's saved Off back instead of the default On.
        TestApp.start();
        assertFalse("Ann's option after a restart", ChessRules.getContext().getOptions().isColourLabels());
        page = TestApp.open(new SettingsScreen());
        assertEquals("Off", page.getComponent("COLOUR_LABELS").getText());
        ChessBoard board = new ChessBoard();
        board.setPositionText("4k3/8/8/8/8/8/4P3/4K3 w - -");
        TestApp.open(board);
        assertFalse("no clocks without colour labels", board.hasComponent("WHITE_CLOCK"));
        pickUser("8~Bob");
        assertTrue("Bob has his own options", ChessRules.getContext().getOptions().isColourLabels());
    }
}
