/*
 * Task whose execute casts its payload to a map from position key to move lists and passes it to
 * PairingEngine.buildDrawingPairings.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import com.galvorio.ui.Task;

import java.util.ArrayList;
import java.util.HashMap;

class DrawingCallback extends Task {

	final PairingEngine owner;

	DrawingCallback(PairingEngine owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.buildDrawingPairings((HashMap<String, ArrayList<MoveState>>) payload);
	}
}
