/*
 * Defines three control kinds, STANDARD, BUTTON and DUMMY, as plain enum constants.
 */
package com.galvorio.ui;

public enum ControlType {
	STANDARD, BUTTON, DUMMY
}
