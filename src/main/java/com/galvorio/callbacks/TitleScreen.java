package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Page;
import com.galvorio.ui.Trigger;

/**
 * The retry action hands this page to the navigator trigger and fires it.
 */
public class TitleScreen extends Page {

	private Trigger navigator;
	
	@Override
	protected void onBuild() {
		Trigger retry;
		setBackgroundImage("background.jpg");
		
		retry = createAction(new ActionWrapper(new BackAction(this)));
		retry.setPassResult(false);
		ChessRules.buildConnectionError(getContent(), retry);		
	}
	
	public void setNavigator(Trigger navigator) {
		this.navigator = navigator;
	}
	
	/**
	 * setNavigator must be called before this runs.
	 */
	public void init() {
		navigator.setResult(this);
		navigator.fire();
	}
}
