/*
 * Holds a position, size, rotation and alpha, each paired with a flag that records whether it was
 * set explicitly, so mergeFrom can fill in only the unset ones from another transform. The
 * position and size setters copy the coordinates into the transform's own objects, and their
 * getters return fresh copies, so callers never hold the stored Point2 or Size.
 */
package com.galvorio.ui;

public class Transform {
    private Point2 position;
    private boolean positionSet;
    private Size size;
    private boolean sizeSet;
    private float rotation;
    private boolean rotationSet;
    private float alpha;
    private boolean alphaSet;

    public Transform() {
        position = new Point2();
        position.x = 0;
        position.y = 0;
        positionSet = false;
        size = new Size();
        sizeSet = false;
        rotation = 0;
        rotationSet = false;
        alpha = 1;
        alphaSet = false;
    }

    public Point2 getPosition() {
        Point2 p = new Point2();
        p.x = position.x;
        p.y = position.y;
        return p;
    }

    public void setRotation(float d) {
        rotation = d;
        rotationSet = true;
    }

    public void setPosition(Point2 p) {
        position.x = p.x;
        position.y = p.y;
        positionSet = true;
    }

    /**
     * Each merge goes through the setters, so it marks every property as set; a second merge from
     * another transform then changes nothing.
     */
    public void mergeFrom(Transform p) {
        if (!positionSet) {
            setPosition(p.getPosition());
        }
        if (!sizeSet) {
            setSize(p.getSize());
        }
        if (!rotationSet) {
            setRotation(p.getRotation());
        }
        if (!alphaSet) {
            setAlpha(p.getAlpha());
        }
    }

    public void setSize(Size s) {
        size.width = s.width;
        size.height = s.height;
        sizeSet = true;
    }

    public Size getSize() {
        return new Size( size.width, size.height);
    }

    public void setAlpha(float s) {
        alpha = s;
        alphaSet = true;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }
}
