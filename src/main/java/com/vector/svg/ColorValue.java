/*
 * Paint value holding a packed RGB int, printed as # followed by at least six lowercase hex
 * digits; BLACK is colour zero.
 */
package com.vector.svg;

public class ColorValue extends PaintValue {
   public static final ColorValue BLACK = new ColorValue(0);
   public int rgb;

   public ColorValue(int colour) {
      this.rgb = colour;
   }

   @Override
   public String toString() {
      return String.format("#%06x", this.rgb);
   }
}
