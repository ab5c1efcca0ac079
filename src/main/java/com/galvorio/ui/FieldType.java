/*
 * Three field kinds, none, currency or integer; FieldValidator starts at none.
 */
package com.galvorio.ui;

public enum FieldType {

    NONE,

    CURRENCY,

    INTEGER

}
