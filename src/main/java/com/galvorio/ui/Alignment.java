/*
 * Two horizontal alignment choices, left or centred, with no other values.
 */
package com.galvorio.ui;

public enum Alignment {

    LEFT,

    CENTRE

}
