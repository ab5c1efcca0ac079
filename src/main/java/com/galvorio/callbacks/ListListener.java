package com.galvorio.callbacks;

import java.util.ArrayList;

import com.galvorio.ui.Task;

class ListListener extends Task {
    final PlayScreen owner;
    ListListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.showThreatMoves((ArrayList)payload);
    }
}
