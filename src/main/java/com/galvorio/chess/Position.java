/*
 * Mutable column and row pair, both starting at 0, with no range checks.
 */
package com.galvorio.chess;

public class Position {
	private int col;
	private int row;

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
}
