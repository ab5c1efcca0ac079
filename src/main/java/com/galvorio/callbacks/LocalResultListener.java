/*
 * Casts its payload to BestMoveResult and hands it to the given loader; any other type throws
 * ClassCastException.
 */
package com.galvorio.callbacks;

import com.galvorio.remote.BestMoveResult;
import com.galvorio.ui.Task;

class LocalResultListener extends Task {
    final BestMovesLoader owner;
    LocalResultListener(final BestMovesLoader loader) {
        owner = loader;
    }

    @Override
    public void execute() {
        owner.onLocalResult((BestMoveResult)payload);
    }
}
