/*
 * Task run by the text area's press trigger; it casts its payload to TouchState and enters edit
 * mode through onActivate.
 */
package com.galvorio.ui;

class TextAreaFocusAction extends Task {
    final TextAreaComponent component;

    TextAreaFocusAction(TextAreaComponent component) {
        this.component = component;
    }

    @Override
    public void execute() {
        component.onActivate((TouchState) payload);
    }
}
