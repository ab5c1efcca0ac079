/*
 * Task that hands its payload, cast to a QueryResult, to UsersScreen.onUsersLoaded when it
 * executes.
 */
package com.galvorio.chess;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class UsersLoadedAction extends Task{
	UsersScreen owner;
	UsersLoadedAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onUsersLoaded((QueryResult)payload);
	}
}
