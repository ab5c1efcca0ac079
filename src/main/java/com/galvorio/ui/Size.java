/*
 * Mutable width and height in float pixels, passed between layout methods; the fields are public
 * and are also set directly.
 */
package com.galvorio.ui;

public class Size {
    public float width;
    public float height;

    public Size(float w, float h) {
        width = w;
        height = h;
    }

    public Size() {
        width = 0;
        height = 0;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float w) {
        width = w;
    }

    public void setHeight(float h) {
        height = h;
    }
}
