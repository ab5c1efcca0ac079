/*
 * Task that passes its payload, as a user ID string, to UsersScreen.deleteUser.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class DeleteUserAction extends Task{
	UsersScreen owner;
	DeleteUserAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.deleteUser((String)payload);
	}
}
