/*
 * Shape node carrying a nullable Boolean flag, created only within its package or by subclasses.
 */
package com.vector.svg;

public class FlagNode extends ShapeBase implements Visible {
   public Boolean flag;

   protected FlagNode() {
   }
}
