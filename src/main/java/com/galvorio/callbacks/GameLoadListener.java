/*
 * Task that forwards its payload, cast to a QueryResult, to the owning PlayScreen's
 * onUserLookupResult handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class GameLoadListener extends Task {
    final PlayScreen owner;
    GameLoadListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onUserLookupResult((QueryResult)payload);
    }
}
