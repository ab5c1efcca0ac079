/*
 * Task that calls the owning header's onBackPressed when run, ignoring any payload.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class BackListener extends Task {
    final HeaderBar owner;
    BackListener(final HeaderBar header) {
        owner = header;
    }

    @Override
    public void execute() {
        owner.onBackPressed();
    }
}
