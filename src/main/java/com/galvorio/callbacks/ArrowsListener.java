package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class ArrowsListener extends Task {
    final SettingsScreen owner;
    ArrowsListener(final SettingsScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onArrowsPressed((ButtonControl)payload);
    }
}
