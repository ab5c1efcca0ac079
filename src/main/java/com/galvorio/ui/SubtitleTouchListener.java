/*
 * Touch listener that returns true for every event, consuming it without acting on it.
 */
package com.galvorio.ui;

import android.view.MotionEvent;
import android.view.View;

class SubtitleTouchListener implements View.OnTouchListener {

    final SubtitleView owner;


    SubtitleTouchListener(SubtitleView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
