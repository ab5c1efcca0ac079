/*
 * Casts its payload to Heading for PlayScreen.onTitleTapped; any other payload type throws
 * ClassCastException.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Heading;
import com.galvorio.ui.Task;

class TitleTapListener extends Task {
    final PlayScreen owner;
    TitleTapListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onTitleTapped((Heading)payload);
    }
}
