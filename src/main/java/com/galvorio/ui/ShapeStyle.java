/*
 * Holds the drawing settings for one shape: its kind, centre, size, stroke colour and width, and
 * fill colour.
 */
package com.galvorio.ui;

public class ShapeStyle {
    private Shape shape;
    private float centerX;
    private float centerY;
    private float width;
    private float height;
    private ColorValue strokeColour;
    private ColorValue fillColour;
    private float strokeWidth;

    public ColorValue getStrokeColour() {
        return this.strokeColour;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setFillColour(ColorValue c) {
        this.fillColour = c;
    }

    public ColorValue getFillColour() {
        return this.fillColour;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * The defaults describe a 100 by 100 circle centred at 50,50, so it fits exactly inside its
     * own box, with a one-unit white stroke and a transparent fill.
     */
    public ShapeStyle() {
        shape = Shape.CIRCLE;
        centerX = 50;
        centerY = 50;
        width = 100;
        height = 100;
        strokeColour = ColorValue.white();
        fillColour = ColorValue.transparent();
        strokeWidth = 1;
    }

}
