/*
 * Defines two orientation constants, DIRECTION_VERTICLE and DIRECTION_HORIZONTAL, carrying no
 * fields.
 */
package com.galvorio.ui;

public enum Orientation {
	DIRECTION_VERTICLE, DIRECTION_HORIZONTAL
}
