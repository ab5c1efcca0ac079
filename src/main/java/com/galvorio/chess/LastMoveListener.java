/*
 * Forwards its payload, cast to Box, to SettingsScreen.onLastMoveChanged, which ignores it and
 * toggles tap-to-start.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class LastMoveListener extends Task
{
    final SettingsScreen owner;

    LastMoveListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onLastMoveChanged((Box)payload);
    }
}
