/*
 * Task attached to the Reset Level button; it passes the ButtonControl to
 * ChallengeScreen.onResetPressed, which asks for confirmation first.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class ResetButtonListener extends Task {
    final ChallengeScreen owner;
    ResetButtonListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onResetPressed((ButtonControl)payload);
    }
}
