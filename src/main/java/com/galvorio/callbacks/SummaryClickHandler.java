package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onSummaryClicked.
 */
class SummaryClickHandler extends Task {
   final PlayScreen owner;

   SummaryClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onSummaryClicked((ButtonControl)this.payload);
   }
}
