/*
 * Task that asks the owning PlayScreen to refresh its view when run.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class ResumeListener extends Task {
    final PlayScreen owner;
    ResumeListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.refreshView();
    }
}
