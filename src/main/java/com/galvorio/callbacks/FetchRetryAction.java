package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Passes the payload to onFetchRetry; it must be a ConnectionErrorScreen or the cast throws.
 */
class FetchRetryAction extends Task
{
    final PlayScreen owner;

    FetchRetryAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onFetchRetry((ConnectionErrorScreen)payload);
    }
}
