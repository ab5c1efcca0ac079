/*
 * Page that lets the player pick the piece a pawn promotes to. onBuild adds a heading, then one
 * tappable panel for each of Q, R, B and N that appears in the choices string. Each panel shows
 * the piece's image and name in this side's color. Tapping a panel runs a PromotionSelectAction
 * carrying that letter, which closes the page and passes the letter on through the stored
 * callback. setChoices, setBlack and setCallback need to be called before the page builds.
 */
package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Size;
import com.galvorio.ui.Theme;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.Axis;

public class PromotionScreen extends Page {
	/**
	 * select from queen, rook, bishop, knight
	 */
	
	
	//white or black side being acted on
	private boolean black;
    /**
     * Fired with the chosen letter as its result once a piece is picked.
     */
    private Trigger callback;
    /**
     * Letters of the pieces on offer; a letter missing here gets no panel. onBuild reads it, so it
     * must be set before the build runs.
     */
    private String choices;
	
	/**
	 * Adds a zero-spacing control group holding a spacer one theme unit square, used as padding
	 * around the nested panels.
	 */
	private void zeroMargin(ButtonPanel panel){
		Size size = new Size(Theme.getUnit(), Theme.getUnit());
		ControlGroup group = panel.addDefaultControl();
		group.setSpacing(0);	//spacing between buttons
		group.addSpacer().setSize(size);
	}

	/**
	 * Nests vertical, horizontal and vertical layouts, with unit spacers between them, to pad the
	 * final bordered panel. It then fills that panel with the piece image and name.
	 */
	private void addPromotionChoice(String choice){
		if(choices.contains(choice)){
			ButtonPanel row = addLayout(Axis.VERTICAL);
			zeroMargin(row);
			ButtonPanel inner = row.addLayout(Axis.HORIZONTAL);
			zeroMargin(row);
			zeroMargin(inner);
	        ButtonPanel panel = inner.addLayout(Axis.VERTICAL);
	        panel.setLayoutPending(true);
	        zeroMargin(inner);
			panel.setBackground(ChessRules.getOptions().getDimColor());
			panel.setCornerRadius(8.0f);
			panel.setBorder(1.0f, ChessRules.getOptions().getFrameColor());
			zeroMargin(panel);
	        ControlGroup panelTitle = panel.addDefaultControl();
	        zeroMargin(panel);
	        panelTitle.setDirection(Orientation.DIRECTION_HORIZONTAL);
	        panelTitle.setPlacement(Placement.PLACEMENT_EVEN);
	        Piece piece = ChessRules.createPiece(ChessRules.parsePieceType(choice));
	        piece.setUppercase(!black);
	    	panelTitle.addToggleOnly(ChessRules.getPieceImageName(piece)).setDefaultColour(getTheme().getHintColor());
	    	panelTitle.addHeadingOnly(piece.getName());
			// The choice letter becomes the trigger result, which PromotionSelectAction receives
			// as its payload.
			Trigger trigger = createAction(new ActionWrapper(new PromotionSelectAction(this)));
			trigger.setResult(choice);
			panel.addClickAction(trigger);

		}
	}
	
	@Override
	protected void onBuild() {
		OptionSet options = ChessRules.getContext().getOptions();
		setBackgroundImage(ChessRules.getBackgroundImageName());
		ControlGroup mainAnimator = addDefaultControl();
		mainAnimator.setDirection(Orientation.DIRECTION_VERTICLE);
 		mainAnimator.addHeadingOnly("Promote Pawn").setColour(options.getBaseColor());
		mainAnimator.addHeadingOnly("Select a piece below to promote your pawn").setStyle(getTheme().getStyle("CAPTION"));
		addPromotionChoice("Q");
		addPromotionChoice("R");
		addPromotionChoice("B");
		addPromotionChoice("N");
	}
	
	public void setCallback(Trigger callback){
		this.callback = callback;
	}
	
	public void setChoices(String choices){
		this.choices = choices;
	}
	
	public void setBlack(boolean black){
		this.black = black;
	}

	/**
	 * Closes the page before firing the callback and passes the letter on as the callback's
	 * result.
	 */
	public void onPieceSelected(String choice) {
		close();
		callback.setResult(choice);
		callback.fire();
	}
	
}
