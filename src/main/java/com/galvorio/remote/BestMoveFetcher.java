package com.galvorio.remote;

import android.os.AsyncTask;
import android.os.Build;

import com.galvorio.ui.Trigger;

public class BestMoveFetcher
{
    private Trigger trigger;

    public void setTrigger(Trigger trigger)
    {
        this.trigger = trigger;
    }

    public void fetchBestMove(String fen)
    {
        // setTrigger must be called before this, because the task fires the trigger when the result
        // arrives.
        BestMoveTask task = new BestMoveTask(this);

        task.setTrigger(trigger);

        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets fetches
        // overlap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fen);
        }
        else
        {
            task.execute(fen);
        }
    }
}
