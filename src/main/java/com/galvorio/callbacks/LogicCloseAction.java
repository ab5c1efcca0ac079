package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Passes the payload to onLogicClosed; it must be a ButtonControl or the cast throws.
 */
class LogicCloseAction extends Task
{
    final PlayScreen owner;

    LogicCloseAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onLogicClosed((ButtonControl)payload);
    }
}
