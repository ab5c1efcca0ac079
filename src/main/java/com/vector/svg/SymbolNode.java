/*
 * Shape node that adds no fields of its own; its protected constructor keeps creation within the
 * package or subclasses.
 */
package com.vector.svg;

public class SymbolNode extends ShapeBase implements Visible {
   protected SymbolNode() {
   }
}
