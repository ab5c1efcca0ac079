package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Calls PlayScreen.buildUnplayableMessage; this task never reads its payload.
 */
class ExitHandler extends Task {
   final PlayScreen owner;

   ExitHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.buildUnplayableMessage();
   }
}
