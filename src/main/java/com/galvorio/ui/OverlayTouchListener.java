/*
 * Forwards each touch on the widget's inner frame to its onTouchEvent, whose result tells Android
 * whether the event was consumed.
 */
package com.galvorio.ui;

import android.view.MotionEvent;
import android.view.View;

/*
 * Overlay touch handler
 */
class OverlayTouchListener implements View.OnTouchListener {
    final Widget overlay;

    OverlayTouchListener(Widget overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return overlay.onTouchEvent(event);
    }
}
