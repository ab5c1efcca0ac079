/*
 * Task that forwards its payload, cast to a QueryResult, to the owning PlayScreen's
 * onUserGameInserted handler.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class GameSaveListener extends Task {
    final PlayScreen owner;
    GameSaveListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.onUserGameInserted((QueryResult)payload);
    }
}
