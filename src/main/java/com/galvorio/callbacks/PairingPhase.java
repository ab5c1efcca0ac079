/*
 * Phase of a PairingEngine, set by selectMove from the sign of bestScore.
 */
package com.galvorio.callbacks;

public enum PairingPhase {

	WINNING,
	DRAWING,
	LOSING

}
