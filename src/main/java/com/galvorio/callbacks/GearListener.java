package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class GearListener extends Task {
    final SettingsScreen owner;
    GearListener(final SettingsScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onGearPressed((ButtonControl)payload);
    }
}
