package com.vector.svg;

import java.util.List;

/**
 * Element that holds child nodes, in document order.
 */
public interface ParentNode {
   List getChildren();
}
