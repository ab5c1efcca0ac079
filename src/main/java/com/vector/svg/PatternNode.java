/*
 * Group node holding position and size as the Length values x, y, w and h, created only within its
 * package or by subclasses.
 */
package com.vector.svg;

public class PatternNode extends GroupBase {
   public Length x;
   public Length y;
   public Length w;
   public Length h;

   protected PatternNode() {
   }
}
