package com.galvorio.callbacks;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to CircleView, to PlayScreen.onOverlayTapped.
 */
class OverlayTapHandler extends Task {
   final PlayScreen owner;

   OverlayTapHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onOverlayTapped((CircleView)this.payload);
   }
}
