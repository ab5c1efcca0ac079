package com.galvorio.callbacks;

import com.galvorio.ui.Page;
import com.galvorio.ui.Task;

/**
 * Forwards its payload, cast to Page, to PlayScreen.onShowRegion.
 */
class ShowRegionHandler extends Task {
   final PlayScreen owner;

   ShowRegionHandler(PlayScreen owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.owner.onShowRegion((Page)this.payload);
   }
}
