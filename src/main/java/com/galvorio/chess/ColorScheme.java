/*
 * The two board color schemes that OptionSet picks tiles and colors by.
 */
package com.galvorio.chess;

public enum ColorScheme {
	GREEN_YELLOW,
	ORANGE_YELLOW
}
