/*
 * Task that passes its payload, as a user ID, to UsersScreen.onPlayUser.
 */
package com.galvorio.chess;

import com.galvorio.ui.Task;

class PlayUserAction extends Task{
	UsersScreen owner;
	PlayUserAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onPlayUser((String)payload);
	}
}
