package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Calls PlayScreen.buildUnplayableMessage; this task never reads its payload.
 */
class UnplayableMessageHandler extends Task {
   final PlayScreen owner;

   UnplayableMessageHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.buildUnplayableMessage();
   }
}
