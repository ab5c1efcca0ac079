package com.vector.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * Style entries in the order they were added. Merging appends the other stack's entries and leaves
 * that stack unchanged.
 */
public class StyleStack {
   private List entries = new ArrayList();

   public void merge(StyleStack other) {
      this.entries.addAll(other.entries);
   }

   public List getEntries() {
      return this.entries;
   }

   public boolean isEmpty() {
      return this.entries.isEmpty();
   }
}
