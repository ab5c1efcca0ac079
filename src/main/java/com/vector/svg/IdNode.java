package com.vector.svg;

/**
 * Element that can be found by its id attribute; id stays null when the element has none.
 */
public abstract class IdNode extends Node {
   public String id;
}
