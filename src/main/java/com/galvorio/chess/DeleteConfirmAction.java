/*
 * Task that passes its payload, as a user ID string, to UsersScreen.confirmDelete.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class DeleteConfirmAction extends Task{
	UsersScreen owner;
	DeleteConfirmAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.confirmDelete((String)payload);
	}
}
