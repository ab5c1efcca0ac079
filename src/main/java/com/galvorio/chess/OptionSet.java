/*
 * Holds one user's display and input preferences and stores them as a text file of nine lines, one
 * per setting. Building an instance runs clear, which calls loadProfile to read the selected
 * user's id and name and then applyLoadedOptions to set defaults and override them from that
 * user's file. Each toggle and setInputMode writes all nine values back through saveOptions. The
 * getters turn the stored enums and flags into tile image names, colors and the "On"/"Off" texts
 * that the file holds.
 */
package com.galvorio.chess;

import com.galvorio.ui.ColorValue;
import com.galvorio.ui.StringUtils;

import java.util.ArrayList;

public class OptionSet {
    private String username; private String userId; private boolean tutorialShown;
    private ColorScheme colorScheme; private InputMode inputMode; private boolean axes;
    private boolean colourLabels; private boolean checkmateVisual; private boolean panCoordinate;
    private boolean animations; private boolean mateIn; private boolean tapToStart;

    public OptionSet() { clear(); }

    /**
     * Defaults are set before the file is read, so a missing file keeps all of them and a short
     * file overrides only its leading entries; a three-line file, for example, sets scheme, mode
     * and colourLabels while axes through tapToStart stay true.
     */
    private void applyLoadedOptions() {
        animations = true; panCoordinate = true; axes = true; colourLabels = true; tutorialShown = false;
        colorScheme = ColorScheme.ORANGE_YELLOW; inputMode = InputMode.BOTH;
        checkmateVisual = true; mateIn = true; tapToStart = true;
        if (com.galvorio.ui.FileUtils.fileExists(getOptionsFileName())) {
            ArrayList lines = StringUtils.splitKeepingInnerEmpty(com.galvorio.ui.FileUtils.readFile(getOptionsFileName()), StringUtils.newline());
            if (lines.size() > 0) { String scheme = (String) lines.get(0);
                if ("Orange & Yellow".equals(scheme)) colorScheme = ColorScheme.ORANGE_YELLOW; }
            if (lines.size() > 1) { String mode = (String) lines.get(1);
                if ("Tap".equals(mode)) inputMode = InputMode.TAP;
                else if ("Drag".equals(mode)) inputMode = InputMode.DRAG;
                else inputMode = InputMode.BOTH; }
            if (lines.size() > 2) colourLabels = "On".equals(lines.get(2));
            if (lines.size() > 3) axes = "On".equals(lines.get(3));
            if (lines.size() > 4) checkmateVisual = "On".equals(lines.get(4));
            if (lines.size() > 5) panCoordinate = "On".equals(lines.get(5));
            if (lines.size() > 6) animations = "On".equals(lines.get(6));
            if (lines.size() > 7) mateIn = "On".equals(lines.get(7));
            if (lines.size() > 8) tapToStart = "On".equals(lines.get(8));
        }
    }
    /**
     * Writes the nine values in the order applyLoadedOptions reads them, joined by newlines with
     * none after the last.
     */
    private void saveOptions() {
        String contents = "" + getColorSchemeName(); contents += StringUtils.newline();
        contents += getInputModeName(); contents += StringUtils.newline();
        contents += getColourLabelsState(); contents += StringUtils.newline();
        contents += getAxesState(); contents += StringUtils.newline();
        contents += getCheckmateVisualState(); contents += StringUtils.newline();
        contents += getPanCoordinateState(); contents += StringUtils.newline();
        contents += getAnimationsState(); contents += StringUtils.newline();
        contents += getMateInState(); contents += StringUtils.newline();
        contents += getTapToStartState();
        com.galvorio.ui.FileUtils.saveFile(getOptionsFileName(), contents);
    }
    /**
     * Puts userId before the fixed suffix so each profile gets its own options file.
     */
    private String getOptionsFileName() { String name = "" + userId; return name + "_TMCOptions.txt"; }

    public String getAnimationsState() { return animations ? "On" : "Off"; } public boolean isAnimations() { return animations; }
    /**
     * Each toggle flips one flag but saves every option, not only the changed one.
     */
    public void toggleAnimations() { animations = !animations; saveOptions(); }

    public String getMateInState() { return mateIn ? "On" : "Off"; } public boolean isMateIn() { return mateIn; }
    public void toggleMateIn() { mateIn = !mateIn; saveOptions(); }

    public String getTapToStartState() { return tapToStart ? "On" : "Off"; } public boolean isTapToStart() { return tapToStart; }
    public void toggleTapToStart() { tapToStart = !tapToStart; saveOptions(); }

    /**
     * Resets the identity before reloading, so a missing selected-user file leaves username and
     * userId empty rather than keeping the previous user's.
     */
    public void clear() { username = ""; userId = ""; loadProfile(); }

    /**
     * Unknown text, null included, falls to BOTH; the new mode is saved right away.
     */
    public void setInputMode(String mode) {
        if ("Tap".equals(mode)) inputMode = InputMode.TAP;
        else if ("Drag".equals(mode)) inputMode = InputMode.DRAG;
        else inputMode = InputMode.BOTH; saveOptions();
    }

    public String getColorSchemeName() {
        return colorScheme == ColorScheme.GREEN_YELLOW ? "Green" :
                colorScheme == ColorScheme.ORANGE_YELLOW ? "Orange" : "";
    }

    /**
     * Any scheme other than ORANGE_YELLOW, null included, gets the green tile; getBaseColor and
     * getHighlightColor choose between their colors the same way.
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
        return colorScheme == ColorScheme.ORANGE_YELLOW ? ColorValue.fromFloats(0.0f, 0.99215686f, 0.28235295f, 1.0f) :
                ColorValue.fromFloats(1.0f, 0.6f, 0.0f, 1.0f);
    }

    public ColorValue getFrameColor() { return ColorValue.fromFloats(0.8f, 0.8f, 0.6f, 1.0f); }

    public ColorValue getDimColor() { return ColorValue.fromFloats(0.53333336f, 0.53333336f, 0.53333336f, 0.9f); }

    public InputMode getInputMode() { return inputMode; }

    public String getInputModeName() {
        // Gives the names setInputMode accepts, so a saved mode reads back unchanged; a null mode
        // gives "".
        return inputMode == InputMode.TAP ? "Tap" : inputMode == InputMode.DRAG ? "Drag" :
                inputMode == InputMode.BOTH ? "Both" : "";
    }

    public boolean isAxes() { return axes; }

    public String getAxesState() { return axes ? "On" : "Off"; }

    public void toggleAxes() { axes = !axes; saveOptions(); }

    public boolean isCheckmateVisual() { return checkmateVisual; }

    public String getCheckmateVisualState() { return checkmateVisual ? "On" : "Off"; }

    public void toggleCheckmateVisual() { checkmateVisual = !checkmateVisual; saveOptions(); }

    public String getPanCoordinateState() { return panCoordinate ? "On" : "Off"; }

    public boolean isPanCoordinate() { return panCoordinate; }

    public void togglePanCoordinate() { panCoordinate = !panCoordinate; saveOptions(); }

    public boolean isColourLabels() { return colourLabels; }

    public String getColourLabelsState() { return colourLabels ? "On" : "Off"; }

    public void toggleColourLabels() { colourLabels = !colourLabels; saveOptions(); }

    public String getUserId() { return userId; }

    public String getUsername() { return username; }

    /**
     * The selected-user file holds fields split on "~", the id first and the name second; they are
     * read before applyLoadedOptions because the options file name needs userId.
     */
    public void loadProfile() {
        if (com.galvorio.ui.FileUtils.fileExists(ChessRules.getSelectedUserFileName())) {
            ArrayList values = StringUtils.splitKeepingInnerEmpty(com.galvorio.ui.FileUtils.readFile(ChessRules.getSelectedUserFileName()), "~");
            userId = (String) values.get(0); username = (String) values.get(1);
        }
        applyLoadedOptions();
    }
}
