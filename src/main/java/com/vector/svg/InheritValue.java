/*
 * Singleton paint value: the private constructor leaves getInstance, which returns the one
 * instance created eagerly, as the only way to get it.
 */
package com.vector.svg;

public class InheritValue extends PaintValue {
   private static InheritValue INSTANCE = new InheritValue();

   private InheritValue() {
   }

   public static InheritValue getInstance() {
      return INSTANCE;
   }
}
