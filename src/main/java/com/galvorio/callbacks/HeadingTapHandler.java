package com.galvorio.callbacks;

import com.galvorio.ui.Heading;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to Heading, to PlayScreen.onHeadingTapped.
 */
class HeadingTapHandler extends Task {
   final PlayScreen owner;

   HeadingTapHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onHeadingTapped((Heading)this.payload);
   }
}
