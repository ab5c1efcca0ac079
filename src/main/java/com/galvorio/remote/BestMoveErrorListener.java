package com.galvorio.remote;

/**
 * Exceptions reach this listener, but a failure shows up to callers only as an empty moves string.
 */
class BestMoveErrorListener implements ErrorCallback
{
    final BestMoveTask task;

    BestMoveErrorListener(BestMoveTask task)
    {
        this.task = task;
    }

    @Override
    public void onError(Exception e)
    {
        // Errors are ignored; an empty result marks the request as failed
    }
}
