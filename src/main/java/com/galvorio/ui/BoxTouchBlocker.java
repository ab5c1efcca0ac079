/*
 * Touch listener that consumes every touch, so taps on a MessageBox's backdrop never reach the
 * views beneath it.
 */
package com.galvorio.ui;

import android.view.MotionEvent;
import android.view.View;

class BoxTouchBlocker implements android.view.View.OnTouchListener {
    final MessageBox box;
    BoxTouchBlocker(MessageBox box) {
        this.box = box;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
