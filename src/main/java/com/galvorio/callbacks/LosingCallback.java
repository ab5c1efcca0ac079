/*
 * Task whose execute casts its payload to a map from position key to move lists and passes it to
 * PairingEngine.buildLosingPairings.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.MoveState;
import com.galvorio.ui.Task;

import java.util.ArrayList;
import java.util.HashMap;

class LosingCallback extends Task {

	final PairingEngine owner;

	LosingCallback(PairingEngine owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.buildLosingPairings((HashMap<String, ArrayList<MoveState>>) payload);
	}
}
