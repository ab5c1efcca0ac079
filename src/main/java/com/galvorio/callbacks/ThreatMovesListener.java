/*
 * Casts its payload to a raw ArrayList for PlayScreen.showThreatMoves; any other payload type
 * throws ClassCastException.
 */
package com.galvorio.callbacks;

import java.util.ArrayList;

import com.galvorio.ui.Task;

class ThreatMovesListener extends Task {
    final PlayScreen owner;
    ThreatMovesListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.showThreatMoves((ArrayList)payload);
    }
}
