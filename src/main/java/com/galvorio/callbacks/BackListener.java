package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class BackListener extends Task {
    final SettingsScreen owner;
    BackListener(final SettingsScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onBackPressed();
    }
}
