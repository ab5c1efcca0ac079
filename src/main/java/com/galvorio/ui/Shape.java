/*
 * Shape kinds for ShapeStyle; CIRCLE is the only value and the default.
 */
package com.galvorio.ui;

public enum Shape {
    CIRCLE;
}
