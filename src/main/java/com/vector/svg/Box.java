/*
 * Axis-aligned rectangle stored as an origin plus a size. fromBounds converts from corner form,
 * and union grows the box in place to cover another box; all fields are public and mutable.
 */
package com.vector.svg;

public class Box implements Cloneable {
   public float minX;
   public float minY;
   public float width;
   public float height;

   public Box(float minX, float minY, float width, float height) {
      this.minX = minX;
      this.minY = minY;
      this.width = width;
      this.height = height;
   }

   /**
    * A maxX below minX gives a negative width.
    */
   public static Box fromBounds(float minX, float minY, float maxX, float maxY) {
      return new Box(minX, minY, maxX - minX, maxY - minY);
   }

   public float getMaxX() {
      return this.minX + this.width;
   }

   public void union(Box box) {
      // The far edges are taken before the origin moves.
      float maxX = Math.max(this.getMaxX(), box.getMaxX());
      float maxY = Math.max(this.getMaxY(), box.getMaxY());
      if (box.minX < this.minX) {
         this.minX = box.minX;
      }

      if (box.minY < this.minY) {
         this.minY = box.minY;
      }

      // For example, [0 0 10 10] joined with [5 -5 10 10] keeps the far edges at 15 and 10, moves
      // minY to -5 and ends as [0 -5 15 15].
      this.width = maxX - this.minX;
      this.height = maxY - this.minY;

   }

   public float getMaxY() {
      return this.minY + this.height;
   }

   @Override
   public String toString() {
      return "[" + this.minX + " " + this.minY + " " + this.width + " " + this.height + "]";
   }
}
