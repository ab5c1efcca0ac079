/*
 * Task that passes its payload, cast to a Page, to UsersScreen.onUsernameScreenClosed.
 */
package com.galvorio.chess;

import com.galvorio.ui.Page;
import com.galvorio.ui.Task;

class EditSubmitAction extends Task{
	UsersScreen owner;
	EditSubmitAction(UsersScreen owner){
		this.owner = owner;
	}
	@Override
	public void execute(){
		owner.onUsernameScreenClosed((Page)payload);
	}
}
