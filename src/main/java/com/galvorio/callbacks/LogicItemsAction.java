package com.galvorio.callbacks;

import com.galvorio.ui.Task;

import java.util.ArrayList;

/**
 * Passes the payload to setLogicItems; a payload that is not an ArrayList throws ClassCastException.
 */
class LogicItemsAction extends Task
{
    final PlayScreen owner;

    LogicItemsAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.setLogicItems((ArrayList)payload);
    }
}
