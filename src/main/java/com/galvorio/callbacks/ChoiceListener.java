package com.galvorio.callbacks;

import com.galvorio.ui.Heading;
import com.galvorio.ui.Task;

class ChoiceListener extends Task {
    final PlayScreen owner;
    ChoiceListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onTitleTapped((Heading)payload);
    }
}
