/*
 * Forwards its payload, cast to Box, to SettingsScreen.onCheckmateChanged, which ignores it and
 * toggles the checkmate visual.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class CheckmateListener extends Task
{
    final SettingsScreen owner;

    CheckmateListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onCheckmateChanged((Box)payload);
    }
}
