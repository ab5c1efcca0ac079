package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Passes the payload to onTacticsRetry; it must be a ConnectionErrorScreen or the cast throws.
 */
class TacticsRetryAction extends Task
{
    final PlayScreen owner;

    TacticsRetryAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onTacticsRetry((ConnectionErrorScreen)payload);
    }
}
