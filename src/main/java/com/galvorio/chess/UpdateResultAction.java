/*
 * Task that hands its payload, cast to a QueryResult, to UsersScreen.onUpdateResult when it
 * executes.
 */
package com.galvorio.chess;

import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Task;

class UpdateResultAction extends Task{
	UsersScreen owner;
	UpdateResultAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onUpdateResult((QueryResult)payload);
	}
}
