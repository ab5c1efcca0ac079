package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onNewGameClicked.
 */
class ShowHandler extends Task {
   final PlayScreen owner;

   ShowHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onNewGameClicked((ButtonControl)this.payload);
   }
}
