package com.galvorio.callbacks;

import com.galvorio.ui.Heading;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to Heading, to PlayScreen.onHeadingTapped.
 */
class SelectHandler extends Task {
   final PlayScreen owner;

   SelectHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onHeadingTapped((Heading)this.payload);
   }
}
