/*
 * Task that forwards its payload, cast to a ButtonControl, to the owning UsernameScreen's
 * onCancel.
 */
package com.galvorio.chess;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class CancelUsernameAction extends Task{
	UsernameScreen owner;
	CancelUsernameAction(UsernameScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onCancel((ButtonControl)payload);
	}
}
