package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import com.galvorio.ui.Task;

/**
 * Passes the payload to onOpponentMove; it must be a MoveState or the cast throws.
 */
class OpponentMoveAction extends Task
{
    final PlayScreen owner;

    OpponentMoveAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.onOpponentMove((MoveState)payload);
    }
}
