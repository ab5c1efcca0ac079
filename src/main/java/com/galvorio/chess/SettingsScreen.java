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

    private void addMargin(ButtonPanel panel)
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
        dataGroup.setBorder(2.0f, ChessRules.getOptions().getFrameColor());
        dataGroup.setCornerRadius(8.0f);

        // Box ids must match the names init passes to getComponent.
        Box tapToStartBox = dataGroup.addBox("LAST_MOVE");

        tapToStartBox.setCaption("Tap To Start");
        tapToStartBox.addOption("On");
        tapToStartBox.addOption("Off");
        tapToStartBox.addFinishAction(createAction(new ActionWrapper(new LastMoveListener(this))));

        Box mateInBox = dataGroup.addBox("MATE_IN");

        mateInBox.setCaption("Show Challenges Mate In");
        mateInBox.addOption("On");
        mateInBox.addOption("Off");
        mateInBox.addFinishAction(createAction(new ActionWrapper(new MateInListener(this))));

        Box pieceMovementBox = dataGroup.addBox("PIECE_MOVEMENT");

        pieceMovementBox.setCaption("Piece Movement");
        // This is the only three-way option; its handler sets the mode from the box instead of
        // toggling.
        pieceMovementBox.addOption("Both");
        pieceMovementBox.addOption("Tap");
        pieceMovementBox.addOption("Drag");
        pieceMovementBox.addFinishAction(createAction(new ActionWrapper(new PieceMovementListener(this))));

        Box animationsBox = dataGroup.addBox("ANIMATIONS");

        animationsBox.setCaption("Animations");
        animationsBox.addOption("On");
        animationsBox.addOption("Off");
        animationsBox.addFinishAction(createAction(new ActionWrapper(new AnimationsListener(this))));

        Box checkmateBox = dataGroup.addBox("SHOW_CHECKMATE");

        checkmateBox.setCaption("Checkmate & Stalemate Visual");
        checkmateBox.addOption("On");
        checkmateBox.addOption("Off");
        checkmateBox.addFinishAction(createAction(new ActionWrapper(new CheckmateListener(this))));

        Box axesBox = dataGroup.addBox("AXES");

        axesBox.setCaption("Board Axes");
        axesBox.addOption("On");
        axesBox.addOption("Off");
        axesBox.addFinishAction(createAction(new ActionWrapper(new AxesListener(this))));

        Box colourLabelsBox = dataGroup.addBox("COLOUR_LABELS");

        colourLabelsBox.setCaption("Colour Labels");
        colourLabelsBox.addOption("On");
        colourLabelsBox.addOption("Off");
        colourLabelsBox.addFinishAction(createAction(new ActionWrapper(new ColourLabelsListener(this))));

        Box panCoordinateBox = dataGroup.addBox("SHOW_PAN_COORDINATE");

        panCoordinateBox.setCaption("Piece Drag Coordinate");
        panCoordinateBox.addOption("On");
        panCoordinateBox.addOption("Off");
        panCoordinateBox.addFinishAction(createAction(new ActionWrapper(new PanCoordinateListener(this))));
    }

    @Override
    protected void onBuild()
    {
		TableControl table = addDefaultTable();

		// Scrolling lets the eight option rows extend past the visible height.
		table.setScrollable(true);

		ButtonPanel panel = table.addLayout(Axis.VERTICAL).addLayout(Axis.HORIZONTAL);

        addMargin(panel);
        configureOptions(panel);
        addMargin(panel);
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
        settings.toggleAnimations();
    }

	/**
	 * Fired when the Mate In option is changed
	 *
     * @param group Button group for this option
	 */
    public void onMateInChanged(Box group)
    {
        settings.toggleMateIn();
    }

	/**
	 * Fired when the Last Move option is changed
	 *
     * @param group Button group for this option
	 */
    public void onLastMoveChanged(Box group)
    {
        settings.toggleTapToStart();
    }

    /**
     * Initialise the settings
     */
    public void init()
    {
        // Copies the stored OptionSet states into the boxes so they match the current settings.
        getComponent("ANIMATIONS").setText(settings.getAnimationsState());
        getComponent("PIECE_MOVEMENT").setText(settings.getInputModeName());
        getComponent("SHOW_PAN_COORDINATE").setText(settings.getPanCoordinateState());
        getComponent("SHOW_CHECKMATE").setText(settings.getCheckmateVisualState());
        getComponent("AXES").setText(settings.getAxesState());
        getComponent("COLOUR_LABELS").setText(settings.getColourLabelsState());
        getComponent("MATE_IN").setText(settings.getMateInState());
        getComponent("LAST_MOVE").setText(settings.getTapToStartState());
    }

	/**
	 * Fired when the Pan Coordinate option is changed
	 *
     * @param group Button group for this option
	 */
    public void onPanCoordinateChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.togglePanCoordinate();
    }

	/**
	 * Fired when the Checkmate option is changed
	 *
     * @param group Button group for this option
	 */
    public void onCheckmateChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleCheckmateVisual();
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
        settings.toggleColourLabels();
    }

	/**
	 * Fired when the Axes option is changed
	 *
     * @param group Button group for this option
	 */
    public void onAxesChanged(@SuppressWarnings("UnusedParameters") Box group)
    {
        settings.toggleAxes();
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
