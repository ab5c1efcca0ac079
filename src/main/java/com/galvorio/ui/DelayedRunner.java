/*
 * Runnable that fires a Trigger when run; Trigger.fireAfter uses it for delayed firing.
 */
package com.galvorio.ui;

class DelayedRunner implements Runnable {
    final Trigger trigger;
    DelayedRunner(Trigger trigger) {
        this.trigger = trigger;
    }
    @Override
    public void run() {
        trigger.fire();
    }
}
