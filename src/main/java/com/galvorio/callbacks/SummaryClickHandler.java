package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onSummaryClicked.
 */
class DeleteHandler extends Task {
   final PlayScreen owner;

   DeleteHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onSummaryClicked((ButtonControl)this.payload);
   }
}
