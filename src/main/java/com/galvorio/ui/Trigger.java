/*
 * Holds an action to run and an optional result that is passed to it as payload. fire runs the
 * action at once on the calling thread, fireAfter posts it with a delay, and fireOnUiThread queues
 * it on the activity's UI thread. Once a result is set, it is passed on every later fire until it
 * is replaced.
 */
package com.galvorio.ui;

import android.os.Handler;

public class Trigger {
    private ActionWrapper action = null;
    private Object argument = null;
    private Object result = null;
    private boolean active = true;
    private boolean passResult = true;

    public void fire() {
        if (action != null) {
            // Without a result, the action keeps whatever payload it already had.
            if (passResult && hasResult()) {
                action.setPayload(result);
            }
            action.invoke();
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the UI thread; 0.5 seconds becomes 500 ms.
     */
    public void fireAfter(float seconds) {
        Handler fireDelay = new Handler();
        fireDelay.postDelayed(new DelayedRunner(this), Math.round(1000 * seconds));
    }

    public void setAction(ActionWrapper action) {
        this.action = action;
    }

    public void setArgument(Object argument) {
        this.argument = argument;
    }

    public void setPassResult(boolean value) {
        passResult = value;
    }

    public void fireOnUiThread() {
        AppHelper.getActivity().runOnUiThread(new UiRunner(this));
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean hasResult() {
        return (result != null);
    }

    public Object getResult() {
        return result;
    }
}
