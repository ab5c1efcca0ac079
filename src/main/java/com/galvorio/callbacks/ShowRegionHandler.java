package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onRestartRequested.
 */
class ShowRegionHandler extends Task {
   final PlayScreen owner;

   ShowRegionHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onRestartRequested((ButtonControl)this.payload);
   }
}
