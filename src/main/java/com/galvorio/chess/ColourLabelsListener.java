/*
 * Forwards its payload, cast to Box, to SettingsScreen.onColourLabelsChanged, which ignores it and
 * toggles the colour labels.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class ColourLabelsListener extends Task
{
    final SettingsScreen owner;

    ColourLabelsListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onColourLabelsChanged((Box)payload);
    }
}
