package com.galvorio.callbacks;

import com.galvorio.ui.Task;

/**
 * Calls PlayScreen.showTacticsError; this task never reads its payload.
 */
class TacticsErrorHandler extends Task {
   final PlayScreen owner;

   TacticsErrorHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.showTacticsError();
   }
}
