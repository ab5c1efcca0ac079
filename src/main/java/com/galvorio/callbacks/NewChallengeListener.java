/*
 * Task wired to the connection-error retry action; running it makes ChallengeScreen fetch a
 * challenge again.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class NewChallengeListener extends Task {
    final ChallengeScreen owner;
    NewChallengeListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.fetchChallenge();
    }
}
