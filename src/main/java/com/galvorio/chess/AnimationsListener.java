/*
 * Hands the payload to SettingsScreen.onAnimationsChanged when executed; a payload that is not a
 * Box throws ClassCastException.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class AnimationsListener extends Task
{
    final SettingsScreen owner;

    AnimationsListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onAnimationsChanged((Box)payload);
    }
}
