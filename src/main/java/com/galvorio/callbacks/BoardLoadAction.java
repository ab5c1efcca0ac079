package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Passes the payload to onUnplayableTapped; it must be a ButtonPanel or the cast throws.
 */
class BoardLoadAction extends Task
{
    final PlayScreen owner;

    BoardLoadAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onUnplayableTapped((ButtonPanel)payload);
    }
}
