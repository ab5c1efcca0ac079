package com.vector.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * Element with an id and child nodes; the list starts empty and is returned, not copied.
 */
public abstract class GroupBase extends IdNode implements ParentNode {
   List children = new ArrayList();

   public List getChildren() {
      return this.children;
   }
}
