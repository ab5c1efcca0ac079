package com.galvorio.chess;

import com.galvorio.ui.ColorValue;
import com.galvorio.ui.StringUtils;

import java.util.ArrayList;

/**
 * Per-profile settings saved as nine text lines. Line order is fixed by saveOptions and read back
 * by index in applyLoadedOptions.
 */
public class OptionSet {
    private String playerName; private String profileName; private boolean tutorialShown;
    private ColorScheme colorScheme; private InputMode inputMode; private boolean autoSave;
    private boolean music; private boolean glow; private boolean vibration;
    private boolean hints; private boolean coordinates; private boolean moveHistory;

    public OptionSet() { clear(); }

    /**
     * Defaults come first, so a missing or short file keeps the default for every absent line.
     */
    private void applyLoadedOptions() {
        hints = true; vibration = true; autoSave = true; music = true; tutorialShown = false;
        colorScheme = ColorScheme.ORANGE_YELLOW; inputMode = InputMode.BOTH;
        glow = true; coordinates = true; moveHistory = true;
        if (com.galvorio.ui.FileUtils.fileExists(getOptionsFileName())) {
            ArrayList lines = StringUtils.splitKeepingInnerEmpty(com.galvorio.ui.FileUtils.readFile(getOptionsFileName()), StringUtils.newline());
            if (lines.size() > 0) { String scheme = (String) lines.get(0);
                if ("Orange & Yellow".equals(scheme)) colorScheme = ColorScheme.ORANGE_YELLOW; }
            // Unrecognised mode text falls back to BOTH.
            if (lines.size() > 1) { String mode = (String) lines.get(1);
                if ("Tap".equals(mode)) inputMode = InputMode.TAP;
                else if ("Drag".equals(mode)) inputMode = InputMode.DRAG;
                else inputMode = InputMode.BOTH; }
            // Any value other than exactly "On", including an empty line, reads as off.
            if (lines.size() > 2) music = "On".equals(lines.get(2));
            if (lines.size() > 3) autoSave = "On".equals(lines.get(3));
            if (lines.size() > 4) glow = "On".equals(lines.get(4));
            if (lines.size() > 5) vibration = "On".equals(lines.get(5));
            if (lines.size() > 6) hints = "On".equals(lines.get(6));
            if (lines.size() > 7) coordinates = "On".equals(lines.get(7));
            if (lines.size() > 8) moveHistory = "On".equals(lines.get(8));
        }
    }
    /**
     * Lines must stay in the same order as the load indices 0 to 8. There is no newline after the
     * last line.
     */
    private void saveOptions() {
        String contents = "" + getColorSchemeName(); contents += StringUtils.newline();
        contents += getInputModeName(); contents += StringUtils.newline();
        contents += getMusicState(); contents += StringUtils.newline();
        contents += getAutoSaveState(); contents += StringUtils.newline();
        contents += getGlowState(); contents += StringUtils.newline();
        contents += getVibrationState(); contents += StringUtils.newline();
        contents += getHintsState(); contents += StringUtils.newline();
        contents += getCoordinatesState(); contents += StringUtils.newline();
        contents += getMoveHistoryState();
        com.galvorio.ui.FileUtils.saveFile(getOptionsFileName(), contents);
    }
    /**
     * Profile "p1" gives "p1_TMCOptions.txt". Changing the profile name points load and save at a
     * different file.
     */
    private String getOptionsFileName() { String name = "" + profileName; return name + "_TMCOptions.txt"; }

    public String getHintsState() { return hints ? "On" : "Off"; } public boolean isHints() { return hints; }
    /**
     * Every toggle rewrites the whole file right away.
     */
    public void toggleHints() { hints = !hints; saveOptions(); }

    public String getCoordinatesState() { return coordinates ? "On" : "Off"; } public boolean isCoordinates() { return coordinates; }
    public void toggleCoordinates() { coordinates = !coordinates; saveOptions(); }

    public String getMoveHistoryState() { return moveHistory ? "On" : "Off"; } public boolean isMoveHistory() { return moveHistory; }
    public void toggleMoveHistory() { moveHistory = !moveHistory; saveOptions(); }

    /**
     * The names are blanked, then loadProfile may restore them from the selected user's file.
     */
    public void clear() { playerName = ""; profileName = ""; loadProfile(); }

    public void setInputMode(String mode) {
        if ("Tap".equals(mode)) inputMode = InputMode.TAP;
        else if ("Drag".equals(mode)) inputMode = InputMode.DRAG;
        else inputMode = InputMode.BOTH; saveOptions();
    }

    /**
     * Returns "" for any scheme other than the two named ones.
     */
    public String getColorSchemeName() {
        return colorScheme == ColorScheme.GREEN_YELLOW ? "Green" :
                colorScheme == ColorScheme.ORANGE_YELLOW ? "Orange" : "";
    }

    /**
     * Any scheme other than orange uses the green tile.
     */
    public String getTileImage() {
        return colorScheme == ColorScheme.ORANGE_YELLOW ? "orange_tile.png" : "green_tile.png";
    }

    public String getYellowTileImage() { return "yellow_tile.png"; }

    public ColorValue getBaseColor() {
        return colorScheme == ColorScheme.ORANGE_YELLOW ? ColorValue.fromFloats(1.0f, 0.6f, 0.2f, 1.0f) :
                ColorValue.fromFloats(0.0f, 0.6f, 0.4f, 1.0f);
    }

    public ColorValue getAccentColor() { return ColorValue.fromFloats(1.0f, 0.6f, 0.0f, 1.0f); }

    public ColorValue getHighlightColor() {
        // Orange scheme highlights in green; otherwise in orange.
        return colorScheme == ColorScheme.ORANGE_YELLOW ? ColorValue.fromFloats(0.0f, 0.99215686f, 0.28235295f, 1.0f) :
                ColorValue.fromFloats(1.0f, 0.6f, 0.0f, 1.0f);
    }

    public ColorValue getFrameColor() { return ColorValue.fromFloats(0.8f, 0.8f, 0.6f, 1.0f); }

    public ColorValue getDimColor() { return ColorValue.fromFloats(0.53333336f, 0.53333336f, 0.53333336f, 0.9f); }

    public InputMode getInputMode() { return inputMode; }

    public String getInputModeName() {
        return inputMode == InputMode.TAP ? "Tap" : inputMode == InputMode.DRAG ? "Drag" :
                inputMode == InputMode.BOTH ? "Both" : "";
    }

    public boolean isAutoSave() { return autoSave; }

    public String getAutoSaveState() { return autoSave ? "On" : "Off"; }

    public void toggleAutoSave() { autoSave = !autoSave; saveOptions(); }

    public boolean isGlow() { return glow; }

    public String getGlowState() { return glow ? "On" : "Off"; }

    public void toggleGlow() { glow = !glow; saveOptions(); }

    public String getVibrationState() { return vibration ? "On" : "Off"; }

    public boolean isVibration() { return vibration; }

    public void toggleVibration() { vibration = !vibration; saveOptions(); }

    public boolean isMusic() { return music; }

    public String getMusicState() { return music ? "On" : "Off"; }

    public void toggleMusic() { music = !music; saveOptions(); }

    public String getProfileName() { return profileName; }

    public String getPlayerName() { return playerName; }

    public void loadProfile() {
        if (com.galvorio.ui.FileUtils.fileExists(ChessRules.getSelectedUserFileName())) {
            // The user file is split on "~" as profile name, then player name. Fewer than two
            // fields makes get(1) throw IndexOutOfBoundsException.
            ArrayList values = StringUtils.splitKeepingInnerEmpty(com.galvorio.ui.FileUtils.readFile(ChessRules.getSelectedUserFileName()), "~");
            profileName = (String) values.get(0); playerName = (String) values.get(1);
        }
        // Always runs, so options load for whichever profile name is current.
        applyLoadedOptions();
    }
}
