/*
 * Runs each click Trigger of the widget, in insertion order, when its content view is clicked.
 */
package com.galvorio.ui;

import android.view.View;

import java.util.Iterator;

/*
 * Overlay click handler
 */
class OverlayClickListener implements View.OnClickListener {
    final Widget overlay;

    OverlayClickListener(Widget overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View target) {
        // Reads the live list, so actions added after the listener was set still run.
        Iterator actionIter = overlay.clickActions.iterator();
        while (actionIter.hasNext()) {
            Trigger action = (Trigger) actionIter.next();
            action.fire();
        }
    }
}
