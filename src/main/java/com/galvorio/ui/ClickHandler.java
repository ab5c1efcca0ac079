package com.galvorio.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * Fires every trigger in the panel's click actions, in list order, on each click.
 */
class ClickHandler implements View.OnClickListener {

    final BasePanel panel;

    ClickHandler(BasePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        for(Trigger trigger: (ArrayList<Trigger>)panel.clickActions) {
            trigger.fire();
        }
    }
}
