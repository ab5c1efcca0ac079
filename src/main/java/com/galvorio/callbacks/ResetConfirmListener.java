/*
 * Task attached to the reset dialog's Yes button; ChallengeScreen.onResetConfirmed then resets the
 * level and streak.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class ResetConfirmListener extends Task {
    final ChallengeScreen owner;
    ResetConfirmListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onResetConfirmed((ButtonControl)payload);
    }
}
