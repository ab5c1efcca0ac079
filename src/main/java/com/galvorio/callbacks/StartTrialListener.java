/*
 * Task attached to the Start Trial dialog button; ChallengeScreen.onStartTrial records the trial
 * start and opens the puzzle.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class StartTrialListener extends Task {
    final ChallengeScreen owner;
    StartTrialListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onStartTrial((ButtonControl)payload);
    }
}
