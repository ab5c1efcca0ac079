/*
 * Task that hands its payload, cast to a QueryResult, to UsersScreen.onCreateResult when it
 * executes.
 */
package com.galvorio.chess;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class CreateResultAction extends Task{
	UsersScreen owner;
	CreateResultAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onCreateResult((QueryResult)payload);
	}
}
