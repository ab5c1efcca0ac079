package com.galvorio.ui;

/**
 * Routes the rate button's click to AppConfig.onRateClicked.
 */
class RateTask extends Task {

    final AppConfig settings;


    RateTask(AppConfig settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.onRateClicked((ButtonControl)payload);
    }
}
