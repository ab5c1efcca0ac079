/*
 * Direction along which ButtonPanel stacks and sizes its children.
 */
package com.galvorio.ui;

public enum Axis {

    VERTICAL,       // 0
    HORIZONTAL      // 1
}
