/*
 * Task that forwards its payload, cast to a ButtonControl, to the owning UsernameScreen's
 * onUpdate.
 */
package com.galvorio.chess;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class UpdateUsernameAction extends Task{
	UsernameScreen owner;
	UpdateUsernameAction(UsernameScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onUpdate((ButtonControl)payload);
	}
}
