package com.galvorio.callbacks;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to CircleView, to PlayScreen.onOverlayTapped.
 */
class SelectItemHandler extends Task {
   final PlayScreen owner;

   SelectItemHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onOverlayTapped((CircleView)this.payload);
   }
}
