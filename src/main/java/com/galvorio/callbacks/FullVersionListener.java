/*
 * Task attached to the trial dialog's full-version button; it passes the clicked ButtonControl to
 * ChallengeScreen.onGetFullVersion.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class FullVersionListener extends Task {
    final ChallengeScreen owner;
    FullVersionListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onGetFullVersion((ButtonControl)payload);
    }
}
