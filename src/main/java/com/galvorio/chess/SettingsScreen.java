package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.Anchor;
import com.galvorio.ui.AnimationType;
import com.galvorio.ui.Box;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Page;
import com.galvorio.ui.Size;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.Theme;
import com.galvorio.ui.Axis;

/**
 * Each option box is registered under an id; init looks up that same id to restore the selection.
 */
public class SettingsScreen extends Page
{
    private OptionSet settings;

    private void configureBackground(ButtonPanel panel)
    {
        // onBuild calls this before and after configureOptions on the same panel.
        ControlGroup dataGroup = panel.addDefaultControl();

        dataGroup.setSpacing(0.0f);

        Size size = new Size(Theme.getUnit(), Theme.getUnit());

        dataGroup.addSpacer().setSize(size);
    }

    private void configureOptions(ButtonPanel panel)
    {
        // settings is assigned only here, so init and the change handlers need onBuild to have run
        // first.
        settings = ChessRules.getContext().getOptions();

        ControlGroup dataGroup = panel.addDefaultControl();

        dataGroup.setAnimation(AnimationType.ANIMATION_ALTERNATE_LEFT_RIGHT);
        dataGroup.setAlignment(Anchor.TOP_LEFT);
        dataGroup.setLayoutPending(true);
        dataGroup.setBackgroundImage(ChessRules.getBackgroundImageName());
        dataGroup.setBorder(2.0f, ChessRules.getBoard().getFrameColor());
        dataGroup.setCornerRadius(8.0f);

        // Box ids must match the names init passes to getComponent.
        Box box1 = dataGroup.addBox("LAST_MOVE");

        box1.setCaption("Tap To Start");
        box1.addOption("On");
        box1.addOption("Off");
        box1.addFinishAction(createAction(new ActionWrapper(new LastMoveListener(this))));

        Box box2 = dataGroup.addBox("MATE_IN");

        box2.setCaption("Show Challenges Mate In");
        box2.addOption("On");
        box2.addOption("Off");
        box2.addFinishAction(createAction(new ActionWrapper(new MateInListener(this))));

        Box box3 = dataGroup.addBox("PIECE_MOVEMENT");

        box3.setCaption("Piece Movement");
        // This is the only three-way option; its handler sets the mode from the box instead of
        // toggling.
        box3.addOption("Both");
        box3.addOption("Tap");
        box3.addOption("Drag");
        box3.addFinishAction(createAction(new ActionWrapper(new PieceMovementListener(this))));

        // Added fourth, so the on-screen order does not follow the box numbering.
        Box box0 = dataGroup.addBox("ANIMATIONS");

        box0.setCaption("Animations");
        box0.addOption("On");
        box0.addOption("Off");
        box0.addFinishAction(createAction(new ActionWrapper(new AnimationsListener(this))));

        Box box4 = dataGroup.addBox("SHOW_CHECKMATE");

        box4.setCaption("Checkmate & Stalemate Visual");
        box4.addOption("On");
        box4.addOption("Off");
        box4.addFinishAction(createAction(new ActionWrapper(new CheckmateListener(this))));

        Box box5 = dataGroup.addBox("AXES");

        box5.setCaption("Board Axes");
        box5.addOption("On");
        box5.addOption("Off");
        box5.addFinishAction(createAction(new ActionWrapper(new AxesListener(this))));

        Box box6 = dataGroup.addBox("COLOUR_LABELS");

        box6.setCaption("Colour Labels");
        box6.addOption("On");
        box6.addOption("Off");
        box6.addFinishAction(createAction(new ActionWrapper(new ColourLabelsListener(this))));

        Box box7 = dataGroup.addBox("SHOW_PAN_COORDINATE");

        box7.setCaption("Piece Drag Coordinate");
        box7.addOption("On");
        box7.addOption("Off");
        box7.addFinishAction(createAction(new ActionWrapper(new PanCoordinateListener(this))));
    }

    @Override
    protected void onBuild()
    {
		TableControl table1 = addDefaultTable();

		// Scrolling lets the eight option rows extend past the visible height.
		table1.setScrollable(true);

		ButtonPanel panel = table1.addLayout(Axis.VERTICAL).addLayout(Axis.HORIZONTAL);

        configureBackground(panel);
        configureOptions(panel);
        configureBackground(panel);
    }

	/**
	 * Fired when the Animations option is changed
	 *
     * @param group Button group for this option
	 */
    public void onAnimationsChanged(Box group)
    {
        // Toggling ignores group, so each user change must produce exactly one event; a repeated
        // event flips the value back.
        settings.toggleHints();
    }

	/**
	 * Fired when the Mate In option is changed
	 *
     * @param group Button group for this option
	 */
    public void onMateInChanged(Box group)
    {
        settings.toggleCoordinates();
    }

	/**
	 * Fired when the Last Move option is changed
	 *
     * @param group Button group for this option
	 */
    public void onLastMoveChanged(Box group)
    {
        settings.toggleMoveHistory();
    }

    /**
     * Initialise the settings
     */
    public void init()
    {
        // Copies the stored OptionSet states into the boxes so they match the current settings.
        getComponent("ANIMATIONS").setText(settings.getHintsState());
        getComponent("PIECE_MOVEMENT").setText(settings.getInputModeName());
        getComponent("SHOW_PAN_COORDINATE").setText(settings.getVibrationState());
        getComponent("SHOW_CHECKMATE").setText(settings.getGlowState());
        getComponent("AXES").setText(settings.getAutoSaveState());
        getComponent("COLOUR_LABELS").setText(settings.getMusicState());
        getComponent("MATE_IN").setText(settings.getCoordinatesState());
        getComponent("LAST_MOVE").setText(settings.getMoveHistoryState());
    }

	/**
	 * Fired when the Pan Coordinate option is changed
	 *
     * @param group Button group for this option
	 */
    public void onPanCoordinateChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleVibration();
    }

	/**
	 * Fired when the Checkmate option is changed
	 *
     * @param group Button group for this option
	 */
    public void onCheckmateChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleGlow();
    }

	/**
	 * Fired when the Piece Movement option is changed
	 *
     * @param group Button group for this option
	 */
    public void onPieceMovementChanged(Box group)
    {
        // Reads the chosen kind from the box, so a repeated event leaves the same mode.
        settings.setInputMode(group.getText());
    }

	/**
	 * Fired when the Colour Labels option is changed
	 *
     * @param group Button group for this option
	 */
    public void onColourLabelsChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleMusic();
    }

	/**
	 * Fired when the Axes option is changed
	 *
     * @param group Button group for this option
	 */
    public void onAxesChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleAutoSave();
    }

	/**
	 * Page is shown, so reset the option states
	 *
	 */
	@Override
	protected void onShow()
	{
		// Runs every time the page is shown, so the boxes reflect OptionSet even after changes
		// made while the page was hidden.
		init();
	}
}
