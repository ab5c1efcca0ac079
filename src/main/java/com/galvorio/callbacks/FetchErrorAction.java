package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Ignores the payload and only asks the owner to show its content.
 */
class RefreshAction2 extends Task
{
    final PlayScreen owner;

    RefreshAction2(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.showFetchError();
    }
}
