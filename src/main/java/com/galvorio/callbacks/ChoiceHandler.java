package com.galvorio.callbacks;

import com.galvorio.ui.Sprite;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to Sprite, to PlayScreen.hideSprite.
 */
class ChoiceHandler extends Task {
   final PlayScreen owner;

   ChoiceHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.hideSprite((Sprite)this.payload);
   }
}
