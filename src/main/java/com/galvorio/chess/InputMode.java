/*
 * How moves are entered: by dragging, by tapping, or either way.
 */
package com.galvorio.chess;

public enum InputMode {
	DRAG,
	TAP,
	BOTH
}
