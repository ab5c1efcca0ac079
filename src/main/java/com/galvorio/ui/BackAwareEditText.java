/*
 * Edit view for single-line text fields that lets its owning field react to the Back key before
 * the input method handles it, by firing an optional Trigger when the key is released.
 */
package com.galvorio.ui;

import android.view.KeyEvent;
import android.widget.EditText;

class BackAwareEditText extends EditText {
    final TextFieldComponent component;
    private Trigger backListener;

    public BackAwareEditText(TextFieldComponent component) {
        super(AppHelper.getActivity());
        this.component = component;
    }

    public void setBackListener(Trigger t) { backListener = t; }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean retval;
        // Only the release of Back fires the listener, and the press goes to the default handling.
        // Returning false leaves the event unconsumed, so the input method still receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) {
                backListener.fire();
            }
            retval = false;
        } else {
            retval = super.onKeyPreIme(keyCode, event);
        }
        return retval;
    }
}
