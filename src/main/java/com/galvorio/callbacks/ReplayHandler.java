package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onReplayClicked.
 */
class ReplayHandler extends Task {
   final PlayScreen owner;

   ReplayHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onReplayClicked((ButtonControl)this.payload);
   }
}
