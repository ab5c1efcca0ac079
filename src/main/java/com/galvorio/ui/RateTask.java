package com.galvorio.ui;

/**
 * Routes the rate button's click to Settings2.onRateClicked.
 */
class RateTask extends Task {

    final Settings2 settings;


    RateTask(Settings2 settings) {
        this.settings = settings;
    }

    @Override
    public void execute() {
        settings.onRateClicked((ButtonControl)payload);
    }
}
