/*
 * The PlayScreen is fixed at construction; running with a payload that is not a ButtonControl
 * throws ClassCastException.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onRestartConfirmed.
 */
class RestartConfirmHandler extends Task {
   final PlayScreen owner;

   RestartConfirmHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onRestartConfirmed((ButtonControl)this.payload);
   }
}
