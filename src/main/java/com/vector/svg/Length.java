package com.vector.svg;

/**
 * A number with its unit as written, "px" when none is given.
 */
public class Length {
   public float value;
   public String unit;

   public Length(float value, String unit) {
      this.value = value;
      this.unit = unit;
   }

   /**
    * Physical units are converted at the given DPI, so "1in" at 96 DPI gives 96 and "72pt" gives
    * 96. px, em, ex and % give the number itself.
    */
   public float toPixels(float dpi) {
      if ("in".equals(this.unit)) {
         return this.value * dpi;
      } else if ("cm".equals(this.unit)) {
         return this.value * dpi / 2.54F;
      } else if ("mm".equals(this.unit)) {
         return this.value * dpi / 25.4F;
      } else if ("pt".equals(this.unit)) {
         return this.value * dpi / 72.0F;
      } else if ("pc".equals(this.unit)) {
         return this.value * dpi / 6.0F;
      } else {
         return this.value;
      }
   }
}
