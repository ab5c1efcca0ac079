package com.vector.svg;

/**
 * Marks node types that can be shown; it declares no members.
 */
public interface Visible {
}
