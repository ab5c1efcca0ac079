package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Ignores the payload and only asks the owner to show the retry page for the opponent's moves.
 */
class ResetAction extends Task
{
    final PlayScreen owner;

    ResetAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.showOpponentTurnError();
    }
}
