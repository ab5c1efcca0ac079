package com.galvorio.callbacks;

import com.galvorio.ui.CircleView;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to CircleView, to PlayScreen.hideCircle.
 */
class ChooseHandler extends Task {
   final PlayScreen owner;

   ChooseHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.hideCircle((CircleView)this.payload);
   }
}
