/*
 * Passes the payload as a Box to SettingsScreen.onPieceMovementChanged, which sets the input mode
 * from its text.
 */
package com.galvorio.chess;

import com.galvorio.ui.Box;
import com.galvorio.ui.Task;

class PieceMovementListener extends Task
{
    final SettingsScreen owner;

    PieceMovementListener(SettingsScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onPieceMovementChanged((Box)payload);
    }
}
