/*
 * Forwards its payload, cast to Box, to SettingsScreen.onPanCoordinateChanged, which ignores it
 * and toggles the pan coordinate.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class PanCoordinateListener extends Task
{
    final SettingsScreen owner;

    PanCoordinateListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onPanCoordinateChanged((Box)payload);
    }
}
