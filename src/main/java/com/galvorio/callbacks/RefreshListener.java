/*
 * Task that ChallengeScreen registers with the app on each show; running it rebuilds the screen's
 * panels.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class RefreshListener extends Task {
    final ChallengeScreen owner;
    RefreshListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.refresh();
    }
}
