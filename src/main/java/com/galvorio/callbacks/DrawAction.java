package com.galvorio.callbacks;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

/**
 * Passes the payload to onMessageTouched; it must be a TouchState or the cast throws.
 */
class DrawAction extends Task
{
    final PlayScreen owner;

    DrawAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onMessageTouched((TouchState)payload);
    }
}
