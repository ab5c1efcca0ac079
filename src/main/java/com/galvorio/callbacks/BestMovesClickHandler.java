package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onBestMovesClicked.
 */
class RemoveHandler extends Task {
   final PlayScreen owner;

   RemoveHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onBestMovesClicked((ButtonControl)this.payload);
   }
}
