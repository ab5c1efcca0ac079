package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onLikeTapped.
 */
class FlagHandlerF extends Task {
   final PlayScreen owner;

   FlagHandlerF(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onLikeTapped((ButtonControl)this.payload);
   }
}
