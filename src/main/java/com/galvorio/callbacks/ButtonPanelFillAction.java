package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Ignores the payload and only asks the owner to build its button panel.
 */
class ButtonPanelFillAction extends Task
{
    final PlayScreen owner;

    ButtonPanelFillAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.fillButtonPanel();
    }
}
