/*
 * Passes the clicked Heading, carried as payload, to its Box's selectWidget.
 */
package com.galvorio.ui;

class RadioTask extends Task {
    final Box radio;
    RadioTask(Box radio) {
        this.radio = radio;
    }
    @Override
    public void execute() {
        radio.selectWidget((Heading) payload);
    }
}
