/*
 * Task that passes its payload, cast to a ButtonControl, to the owning header's onGearPressed
 * handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class GearListener extends Task {
    final HeaderBar owner;
    GearListener(final HeaderBar header) {
        owner = header;
    }

    @Override
    public void execute() {
        owner.onGearPressed((ButtonControl)payload);
    }
}
