package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onLikeTapped.
 */
class LikeTapHandler extends Task {
   final PlayScreen owner;

   LikeTapHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onLikeTapped((ButtonControl)this.payload);
   }
}
