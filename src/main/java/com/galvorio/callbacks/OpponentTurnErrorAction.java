package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Ignores the payload and only asks the owner to show the error page for the opponent's move.
 */
class OpponentTurnErrorAction extends Task
{
    final PlayScreen owner;

    OpponentTurnErrorAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.showOpponentTurnError();
    }
}
