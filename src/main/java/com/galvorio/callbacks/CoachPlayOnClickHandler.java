/*
 * Holds the PlayScreen this click task reports to; a payload that is not a ButtonControl makes the
 * cast in execute throw ClassCastException.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to ButtonControl, to PlayScreen.onCoachPlayOnClicked.
 */
class CoachPlayOnClickHandler extends Task {
   final PlayScreen owner;

   CoachPlayOnClickHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onCoachPlayOnClicked((ButtonControl)this.payload);
   }
}
