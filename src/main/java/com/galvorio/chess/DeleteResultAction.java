/*
 * Task that hands its payload, cast to a QueryResult, to UsersScreen.onDeleteResult when it
 * executes.
 */
package com.galvorio.chess;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class DeleteResultAction extends Task{
	UsersScreen owner;
	DeleteResultAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onDeleteResult((QueryResult)payload);
	}
}
