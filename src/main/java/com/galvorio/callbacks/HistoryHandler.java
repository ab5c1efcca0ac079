package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onGoBackClicked.
 */
class HistoryHandler extends Task {
   final PlayScreen owner;

   HistoryHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onGoBackClicked((ButtonControl)this.payload);
   }
}
