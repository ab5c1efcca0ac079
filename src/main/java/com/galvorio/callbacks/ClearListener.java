package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class ClearListener extends Task {
    final PlayScreen owner;
    ClearListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.loadUserGame();
    }
}
