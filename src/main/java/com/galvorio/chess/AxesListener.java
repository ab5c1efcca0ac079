/*
 * Forwards a Box payload to SettingsScreen.onAxesChanged, which ignores it and toggles the axes
 * option.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class AxesListener extends Task
{
    final SettingsScreen owner;

    AxesListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onAxesChanged((Box)payload);
    }
}
