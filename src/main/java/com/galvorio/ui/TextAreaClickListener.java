/*
 * Click handler for the tinted overlay behind a text area that is being edited: a tap on it leaves
 * edit mode and hides the keyboard.
 */
package com.galvorio.ui;

import android.view.View;

class TextAreaClickListener implements View.OnClickListener {
    final TextAreaComponent component;

    TextAreaClickListener(TextAreaComponent component) {
        this.component = component;
    }

    @Override
    public void onClick(View w) {
        component.exitEditMode(true);
    }
}
