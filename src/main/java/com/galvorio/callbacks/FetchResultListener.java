/*
 * Task that hands its payload, cast to a ServerResponse, to ChallengeScreen.onFetchResult for the
 * saved-puzzle request.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ServerResponse;
import com.galvorio.ui.Task;

class FetchResultListener extends Task {
    final ChallengeScreen owner;
    FetchResultListener(final ChallengeScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onFetchResult((ServerResponse)payload);
    }
}
