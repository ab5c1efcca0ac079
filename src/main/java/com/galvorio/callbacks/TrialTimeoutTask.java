/*
 * Task whose only action, when run, is to call ChessPuzzles.logIn.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

final class TrialTimeoutTask extends Task {
    @Override
    public void execute() {
        ChessPuzzles.logIn();
    }
}
