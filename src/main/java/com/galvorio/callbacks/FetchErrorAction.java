package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Ignores the payload and only asks the owner to show the error page for the move fetch.
 */
class FetchErrorAction extends Task
{
    final PlayScreen owner;

    FetchErrorAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.showFetchError();
    }
}
