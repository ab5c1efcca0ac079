package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Passes the payload to onOpponentTurnRetry; it must be a ConnectionErrorScreen or the cast throws.
 */
class OpponentTurnRetryAction extends Task
{
    final PlayScreen owner;

    OpponentTurnRetryAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onOpponentTurnRetry((ConnectionErrorScreen)payload);
    }
}
