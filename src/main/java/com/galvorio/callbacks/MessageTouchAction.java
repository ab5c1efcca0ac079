package com.galvorio.callbacks;

import com.galvorio.ui.Task;
import com.galvorio.ui.TouchState;

/**
 * Passes the payload to onMessageTouched; it must be a TouchState or the cast throws.
 */
class MessageTouchAction extends Task
{
    final PlayScreen owner;

    MessageTouchAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onMessageTouched((TouchState)payload);
    }
}
