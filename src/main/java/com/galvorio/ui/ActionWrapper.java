/*
 * Forwards invocation and payload to a wrapped Task, so a Trigger can run any Task subclass.
 */
package com.galvorio.ui;

public class ActionWrapper {
    private Task target;
    public ActionWrapper(Task task) {
        target = task;
    }
    public void invoke() {
        target.execute();
    }
    public void setPayload(Object payload) {
        target.setPayload(payload);
    }
}
