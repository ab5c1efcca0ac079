package com.galvorio.callbacks;

import com.galvorio.ui.Task;

import java.util.ArrayList;

/**
 * Passes the payload to setLegalMoves; a payload that is not an ArrayList throws ClassCastException.
 */
class LegalMovesAction extends Task
{
    final PlayScreen owner;

    LegalMovesAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.setLegalMoves((ArrayList)payload);
    }
}
