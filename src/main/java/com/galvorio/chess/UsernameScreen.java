/*
 * Page with one text field for editing a username. setUsername fills the field at build time.
 * Update copies the field back into username and closes, while Cancel closes and leaves the stored
 * value unchanged. The caller reads getUsername after the close to get the result.
 */
package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;

public class UsernameScreen extends Page {
	/**
	  * Accept one username and return it
	  */
	
	private String username;

	
	@Override
	protected void onBuild() {
		setBackgroundImage(ChessRules.getBackgroundImageName());
		ControlGroup layout = addDefaultControl();
		layout.setInstruction("Change Username");
		layout.addTextField("USERNAME").setText(username);
		ControlGroup buttonGroup = addDefaultControl();
		buttonGroup.setDirection(Orientation.DIRECTION_HORIZONTAL);
		buttonGroup.setPlacement(Placement.PLACEMENT_EVEN_FILL);
		buttonGroup.addInputOnly("Update").addClickAction(createAction(new ActionWrapper(new UpdateUsernameAction(this))));
		buttonGroup.addInputOnly("Cancel").addClickAction(createAction(new ActionWrapper(new CancelUsernameAction(this))));
	}
	
	public void onCancel(ButtonControl button) {
		close();
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void onUpdate(ButtonControl button) {
		// The field is read before close so that getUsername returns the edited text to whoever
		// handles the close.
		this.username = getComponent("USERNAME").getText();	//return it even if unchanged
		close();
	}
	
	
	public String getUsername() {
		return this.username;
	}

}
