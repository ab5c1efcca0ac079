/*
 * Forwards its payload, cast to Box, to SettingsScreen.onMateInChanged, which ignores it and
 * toggles mate-in.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class MateInListener extends Task
{
    final SettingsScreen owner;

    MateInListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onMateInChanged((Box)payload);
    }
}
