package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Passes the payload to onNextClicked; it must be a ButtonControl or the cast throws.
 */
class NextClickAction extends Task
{
    final PlayScreen owner;

    NextClickAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onNextClicked((ButtonControl)payload);
    }
}
