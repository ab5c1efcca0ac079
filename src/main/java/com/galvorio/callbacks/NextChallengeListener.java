/*
 * Task wired to the Next Challenge card's click; it passes the tapped ButtonPanel to
 * ChallengeScreen.onStartTapped.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

class NextChallengeListener extends Task {
    final ChallengeScreen owner;
    NextChallengeListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onStartTapped((ButtonPanel)payload);
    }
}
