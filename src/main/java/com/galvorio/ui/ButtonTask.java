/*
 * Routes a dialog button click, carried as payload, to MessageBox.onButtonClicked.
 */
package com.galvorio.ui;

class ButtonTask extends Task {
    final MessageBox box;
    ButtonTask(MessageBox box) {
        this.box = box;
    }
    @Override
    public void execute() {
        box.onButtonClicked((ButtonControl)payload);
    }
}
