/*
 * Ignores its payload and calls loadUserGame on the PlayScreen given at construction.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class UserGameLoadListener extends Task {
    final PlayScreen owner;
    UserGameLoadListener(final PlayScreen screen) {
        owner = screen;
    }

    @Override
    public void execute() {
        owner.loadUserGame();
    }
}
