package com.galvorio.ui;

/**
 * Routes the "Don't ask again" click to Settings2.onNeverAsk.
 */
class NeverAskTask extends Task {

    final Settings2 settings;


    NeverAskTask(Settings2 settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.onNeverAsk((ButtonControl)payload);
    }
}
