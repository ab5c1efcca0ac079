/*
 * Task that hands its payload, cast to a ServerResponse, to ChallengeScreen.onPuzzleLoaded for the
 * new-puzzle request.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ServerResponse;
import com.galvorio.ui.Task;

class SelectResultListener extends Task {
    final ChallengeScreen owner;
    SelectResultListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onPuzzleLoaded((ServerResponse)payload);
    }
}
