/*
 * Ties a click task to one PlayScreen; execute throws ClassCastException when the payload is not a
 * ButtonControl.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onBestMovesClicked.
 */
class BestMovesClickHandler extends Task {
   final PlayScreen owner;

   BestMovesClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onBestMovesClicked((ButtonControl)this.payload);
   }
}
