package com.galvorio.callbacks;

import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.Task;

/**
 * Passes the payload to onUnplayableTapped; it must be a ButtonPanel or the cast throws.
 */
class UnplayableTapAction extends Task
{
    final PlayScreen owner;

    UnplayableTapAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onUnplayableTapped((ButtonPanel)payload);
    }
}
