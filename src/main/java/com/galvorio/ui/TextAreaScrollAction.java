/*
 * Drag task that scrolls a text area's EditText vertically by the finger's movement, limited to
 * how far the text overflows the view.
 */
package com.galvorio.ui;

import android.text.Layout;

class TextAreaScrollAction extends Task {
    final TextAreaComponent component;

    TextAreaScrollAction(TextAreaComponent component) {
        this.component = component;
    }

    @Override
    public void execute() {
        Layout layout = component.editText.getLayout();
        int lines = component.editText.getLineCount();
        // getLineTop at the line count is the bottom of the last line, so scrollRange is how far
        // the text overflows the view. Text that fits does nothing.
        int top = layout.getLineTop(lines);
        int height = component.editText.getHeight();
        int scrollRange = top - height;
        if (scrollRange > 0) {
            TouchState state = (TouchState) payload;
            float offset = state.getPosition().getY();
            // A pressed state only records its Y. Later events scroll by the change, clamped to 0
            // through scrollRange: moving from 200 to 180 scrolls down by 20.
            if (!state.isPressed()) {
                float delta = component.lastScrollOffset - offset;
                int current = component.editText.getScrollY();
                current += Math.round(delta);
                if (current < 0) {
                    current = 0;
                }
                if (current > scrollRange) {
                    current = scrollRange;
                }
                component.editText.scrollTo(0, current);
            }
            component.lastScrollOffset = offset;
        }
    }
}
