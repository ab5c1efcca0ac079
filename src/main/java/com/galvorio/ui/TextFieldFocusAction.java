/*
 * Task run by the text field's press trigger; it casts its payload to TouchState and enters edit
 * mode through onActivate.
 */
package com.galvorio.ui;

class TextFieldFocusAction extends Task {
    final TextFieldComponent component;

    TextFieldFocusAction(TextFieldComponent component) {
        this.component = component;
    }

    @Override
    public void execute() {
        component.onActivate((TouchState) payload);
    }
}
