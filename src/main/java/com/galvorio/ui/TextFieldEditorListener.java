/*
 * Editor-action handler that either ends the text field's edit mode and consumes the action, or
 * returns false to leave the action to the default handling.
 */
package com.galvorio.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TextFieldEditorListener implements TextView.OnEditorActionListener {
    final TextFieldComponent component;

    TextFieldEditorListener(TextFieldComponent component) {
        this.component = component;
    }

    // Leaves edit mode on search, done or Enter; Shift+Enter is not handled here.
    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        boolean done = true;
        boolean enterKey = event != null
            && event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        // An action with no key event always exits, whatever the id, for example IME_ACTION_NEXT
        // from the keyboard button. When an event is present, Shift blocks the exit even for
        // search or done, and the release of Enter is passed on.
        if (id != EditorInfo.IME_ACTION_SEARCH
            && id != EditorInfo.IME_ACTION_DONE
            && event != null
            && !enterKey
            || event != null
                && event.isShiftPressed()) {
            done = false;
        } else {
            component.exitEditMode(true);
        }
        return done;
    }
}
