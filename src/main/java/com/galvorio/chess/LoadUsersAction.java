/*
 * Task that ignores its payload and calls UsersScreen.refresh to reload the user list.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class LoadUsersAction extends Task{
	UsersScreen owner;
	LoadUsersAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.refresh();
	}
}
