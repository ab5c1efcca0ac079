package com.galvorio.ui;

/**
 * Routes the "Don't ask again" click to AppConfig.onNeverAsk.
 */
class NeverAskTask extends Task {

    final AppConfig settings;


    NeverAskTask(AppConfig settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.onNeverAsk((ButtonControl)payload);
    }
}
