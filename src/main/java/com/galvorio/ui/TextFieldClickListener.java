/*
 * Click handler for the overlay behind a text field that is being edited: a tap on it leaves edit
 * mode and hides the keyboard.
 */
package com.galvorio.ui;

import android.view.View;

class TextFieldClickListener implements View.OnClickListener {
    final TextFieldComponent component;

    TextFieldClickListener(TextFieldComponent component) {
        this.component = component;
    }

    @Override
    public void onClick(View w) {
        component.exitEditMode(true);
    }
}
