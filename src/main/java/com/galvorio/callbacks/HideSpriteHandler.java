package com.galvorio.callbacks;

import com.galvorio.ui.Sprite;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to Sprite, to PlayScreen.hideSprite.
 */
class HideSpriteHandler extends Task {
   final PlayScreen owner;

   HideSpriteHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.hideSprite((Sprite)this.payload);
   }
}
