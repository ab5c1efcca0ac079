package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onPlayOnClicked.
 */
class PlayOnClickHandler extends Task {
   final PlayScreen owner;

   PlayOnClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onPlayOnClicked((ButtonControl)this.payload);
   }
}
