/*
 * All four buttons use MenuAction, and onMenuPressed picks the screen to push by comparing the
 * pressed button's text, so each label must be identical in both methods.
 */
package com.galvorio.callbacks;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Page;

/**
 * The first screen: one button for each screen of the app.
 */
public class MenuScreen extends Page {

	@Override
	protected void onBuild() {
		ControlGroup group = addDefaultControl();
		// Each button gets its own MenuAction instance, all bound to this screen.
		group.addInputOnly("Users").addClickAction(createAction(new ActionWrapper(new MenuAction(this))));
		group.addInputOnly("Game Browser").addClickAction(createAction(new ActionWrapper(new MenuAction(this))));
		group.addInputOnly("Checkmate Challenge").addClickAction(createAction(new ActionWrapper(new MenuAction(this))));
		group.addInputOnly("Endgame Course").addClickAction(createAction(new ActionWrapper(new MenuAction(this))));
	}

	/**
	 * Text that matches no label pushes nothing.
	 */
	public void onMenuPressed(ButtonControl button) {
		if ("Users".equals(button.getText())) {
			ChessPuzzles.getApp().pushScreen(new AppUsersScreen());
		} else if ("Game Browser".equals(button.getText())) {
			ChessPuzzles.getApp().pushScreen(new GameBrowser());
		} else if ("Checkmate Challenge".equals(button.getText())) {
			ChessPuzzles.getApp().pushScreen(new ChallengeScreen());
		} else if ("Endgame Course".equals(button.getText())) {
			ChessPuzzles.getApp().pushScreen(new CourseScreen());
		}
	}
}
