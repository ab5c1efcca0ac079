/*
 * Group node holding three Length values named from, to and via, created only within its package
 * or by subclasses.
 */
package com.vector.svg;

public class GradientNode extends GroupBase {
   public Length from;
   public Length to;
   public Length via;

   protected GradientNode() {
   }
}
