package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onExitClicked.
 */
class ExitClickHandler extends Task {
   final PlayScreen owner;

   ExitClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onExitClicked((ButtonControl)this.payload);
   }
}
