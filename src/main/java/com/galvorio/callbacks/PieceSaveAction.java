package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Passes the payload to onPlayerReady2; it must be a ConnectionErrorScreen or the cast throws.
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
        owner.onPlayerReady2((ConnectionErrorScreen)payload);
    }
}
