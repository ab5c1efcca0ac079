package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Passes the payload to onOpponentTurnRetry; it must be a TitleScreen or the cast throws.
 */
class PieceSaveAction extends Task
{
    final PlayScreen owner;

    PieceSaveAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onOpponentTurnRetry((TitleScreen)payload);
    }
}
