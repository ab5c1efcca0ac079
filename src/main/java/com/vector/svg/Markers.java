/*
 * Holds four Length values for start, mid, end and extra markers, stored exactly as passed, nulls
 * included.
 */
package com.vector.svg;

public class Markers {
   public Length startMarker;
   public Length midMarker;
   public Length endMarker;
   public Length extraMarker;

   public Markers(Length startMarker, Length midMarker, Length endMarker, Length extraMarker) {
      this.startMarker = startMarker;
      this.midMarker = midMarker;
      this.endMarker = endMarker;
      this.extraMarker = extraMarker;
   }
}
