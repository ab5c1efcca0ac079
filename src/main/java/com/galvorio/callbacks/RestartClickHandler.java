package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onRestartClicked.
 */
class RestartClickHandler extends Task {
   final PlayScreen owner;

   RestartClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onRestartClicked((ButtonControl)this.payload);
   }
}
