/*
 * Names four component kinds: abstract, layout, control and table.
 */
package com.galvorio.ui;

public enum ComponentType {
    ABSTRACT,
    LAYOUT,
    CONTROL,
    TABLE
}
