/*
 * Task that forwards its payload, cast to a ButtonControl, to the owning header's onArrowsPressed
 * handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class ArrowsListener extends Task {
    final HeaderBar owner;
    ArrowsListener(final HeaderBar header) {
        owner = header;
    }

    @Override
    public void execute() {
        owner.onArrowsPressed((ButtonControl)payload);
    }
}
