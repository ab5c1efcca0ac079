/*
 * Runnable that fires its Trigger; fireOnUiThread posts it to the UI thread.
 */
package com.galvorio.ui;

class UiRunner implements Runnable {
    final Trigger trigger;
    UiRunner(Trigger trigger) {
        this.trigger = trigger;
    }
    @Override
    public void run() {
        trigger.fire();
    }
}
