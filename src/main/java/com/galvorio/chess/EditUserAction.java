/*
 * Task that passes its payload, as a user ID, to UsersScreen.onEditUser.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class EditUserAction extends Task{
	UsersScreen owner;
	EditUserAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onEditUser((String)payload);
	}
}
