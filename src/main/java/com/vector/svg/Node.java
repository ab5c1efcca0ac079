package com.vector.svg;

/**
 * Base of every element in a parsed document tree.
 */
public abstract class Node {
}
