/*
 * Task fired by the text field's Back key listener; it leaves edit mode and hides the keyboard.
 */
package com.galvorio.ui;

class TextFieldBlurAction extends Task {
    final TextFieldComponent component;

    TextFieldBlurAction(TextFieldComponent component) {
        this.component = component;
    }

    @Override
    public void execute() {
        component.exitEditMode(true);
    }
}
