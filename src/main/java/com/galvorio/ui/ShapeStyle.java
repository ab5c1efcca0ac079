package com.galvorio.ui;

public class ShapeStyle {
    private Shape shape;
    private float centerX;
    private float centerY;
    private float width;
    private float height;
    private ColorValue fill;
    private ColorValue stroke;
    private float opacity;

    public ColorValue getFill() {
        return this.fill;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setStroke(ColorValue c) {
        this.stroke = c;
    }

    public ColorValue getStroke() {
        return this.stroke;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public ShapeStyle() {
        shape = Shape.CIRCLE;
        centerX = 50;
        centerY = 50;
        width = 100;
        height = 100;
        fill = ColorValue.white();
        stroke = ColorValue.transparent();
        opacity = 1;
    }

}
