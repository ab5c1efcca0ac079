package com.vector.svg;

/**
 * Base of the shape nodes; they keep their children like any group.
 */
public abstract class ShapeBase extends GroupBase {
}
