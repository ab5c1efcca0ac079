package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onDelete.
 */
class DeleteHandler extends Task {
   final PlayScreen owner;

   DeleteHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onDelete((ButtonControl)this.payload);
   }
}
