/*
 * ScrollView that reports focus as handled in onRequestFocusInDescendants, so focus requests are
 * not passed on to any of its child views.
 */
package com.galvorio.ui;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

public class NoFocusScrollView extends ScrollView {
    public NoFocusScrollView(Context context) {
        super(context);
    }
    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        return true;
    }
}
