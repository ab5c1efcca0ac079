package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onGoBackClicked.
 */
class GoBackClickHandler extends Task {
   final PlayScreen owner;

   GoBackClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onGoBackClicked((ButtonControl)this.payload);
   }
}
