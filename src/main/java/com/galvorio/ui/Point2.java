/*
 * Mutable pair of float coordinates, which the layout code uses as the centre points of views.
 */
package com.galvorio.ui;

public class Point2 {
    public float x;
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2() {
        x = 0;
        y = 0;
    }

    public float getY() {
        return y;
    }
}
