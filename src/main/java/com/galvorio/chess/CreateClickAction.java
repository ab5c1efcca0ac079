/*
 * Task that passes its payload, as a ButtonControl, to UsersScreen.onCreateClicked when it
 * executes.
 */
package com.galvorio.chess;

import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.Task;

class CreateClickAction extends Task{
	UsersScreen owner;
	CreateClickAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onCreateClicked((ButtonControl)payload);
	}
}
