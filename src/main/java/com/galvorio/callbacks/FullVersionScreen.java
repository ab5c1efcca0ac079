/*
 * Builds an upsell page on a grey background. The page has a top row with a Close button, a
 * heading in the options' base colour and a spacer. Below it sit a caption, a top-left list of
 * feature lines and a tall upgrade button. Each button's click runs a Task wrapped in an
 * ActionWrapper and turned into a Trigger by createAction. The Tasks call back onCloseClicked or
 * onUpgradeClicked. Both close the page, and the upgrade path then opens the store link.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Anchor;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Size;
import com.galvorio.ui.Trigger;

public class FullVersionScreen extends Page {

	@Override
	protected void onBuild() {
		ControlGroup animator;
		Trigger actionTrigger;
		ButtonControl button;
		
		setBackgroundColor(ChessRules.getGreyColor());

		// The animator variable is reused for two separate control groups: first the header row,
		// later the feature list.
		animator = addDefaultControl();
		animator.setDirection(Orientation.DIRECTION_HORIZONTAL);
		animator.setPlacement(Placement.PLACEMENT_EVEN_FILL);
		button = animator.addInputOnly("Close");
		// The same Trigger variable is reused for the second button; each createAction call builds
		// a new trigger from its own Task.
		actionTrigger = createAction(new ActionWrapper(new CloseAction(this)));
		button.addClickAction(actionTrigger);
		
		animator.addHeadingOnly("Full Version").setColour(ChessRules.getContext().getOptions().getBaseColor());
		
		animator.addSpacer();
		
		addDefaultControl().addHeadingOnly("Get the full version to gain access to:").setStyle(getTheme().getStyle("CAPTION"));
		
		animator = addDefaultControl();
		animator.setAlignment(Anchor.TOP_LEFT);
		animator.addHeadingOnly("- Over 15,000 browser puzzles");
		animator.addHeadingOnly("- Thousands of checkmate challenges");
		animator.addHeadingOnly("- All course modules");
		animator.addHeadingOnly("- Unrestricted and unlimited app use");
		animator.addHeadingOnly("- No ads or in-app purchases");
		animator.addHeadingOnly("- Future updates and functionality");

		button = addDefaultControl().addInputOnly("Get Full Version");
		// Only the height changes and the width is kept, e.g. a button 40 high becomes 80 high.
		button.setSize(new Size(button.getSize().width, button.getSize().height * 2));
		actionTrigger = createAction(new ActionWrapper(new UpgradeAction(this)));
		button.addClickAction(actionTrigger);
	}
	
	public void onCloseClicked(ButtonControl button) {
		close();
	}

	public void onUpgradeClicked(ButtonControl button) {
		close();
		ChessPuzzles.openStoreLink();
	}
	
	
}
