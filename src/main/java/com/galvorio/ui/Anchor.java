/*
 * Names three reference points: centre, top-left corner and bottom-right corner.
 */
package com.galvorio.ui;

public enum Anchor {
	CENTRE, TOP_LEFT, BOTTOM_RIGHT
}
