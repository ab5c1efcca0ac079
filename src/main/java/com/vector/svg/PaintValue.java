package com.vector.svg;

/**
 * Base of the values a fill or stroke can take.
 */
public abstract class PaintValue {
}
