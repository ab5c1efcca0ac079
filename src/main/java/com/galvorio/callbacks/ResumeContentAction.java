/*
 * Ignores the payload; executing it only asks the owning PlayScreen to resume its content.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.Task;

class ResumeContentAction extends Task
{
    final PlayScreen owner;

    ResumeContentAction(PlayScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.resumeContent();
    }
}
