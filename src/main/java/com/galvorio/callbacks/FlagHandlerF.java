package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onFlag.
 */
class FlagHandlerF extends Task {
   final PlayScreen owner;

   FlagHandlerF(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onFlag((ButtonControl)this.payload);
   }
}
