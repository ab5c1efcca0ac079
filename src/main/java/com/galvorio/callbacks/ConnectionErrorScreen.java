package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Page;
import com.galvorio.ui.Trigger;

/**
 * Shows a connection error; its retry button hands this page to the retry listener and fires it.
 */
public class ConnectionErrorScreen extends Page {

	private Trigger retryListener;
	
	@Override
	protected void onBuild() {
		Trigger retry;
		setBackgroundImage("background.jpg");
		
		retry = createAction(new ActionWrapper(new RetryAction(this)));
		retry.setPassResult(false);
		ChessRules.buildConnectionError(getContent(), retry);		
	}
	
	public void setRetryListener(Trigger retryListener) {
		this.retryListener = retryListener;
	}
	
	/**
	 * setRetryListener must be called before this runs.
	 */
	public void retry() {
		retryListener.setResult(this);
		retryListener.fire();
	}
}
