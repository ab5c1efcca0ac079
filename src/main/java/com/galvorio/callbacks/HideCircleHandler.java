package com.galvorio.callbacks;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to CircleView, to PlayScreen.hideCircle.
 */
class HideCircleHandler extends Task {
   final PlayScreen owner;

   HideCircleHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.hideCircle((CircleView)this.payload);
   }
}
