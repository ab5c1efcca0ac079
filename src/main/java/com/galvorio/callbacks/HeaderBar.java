/*
 * Builds the app's top bar: an arrow button, a logo and title row, and a gear button that swaps
 * the current page for a settings page and back. toggleOptions and closeOptions share optionsOpen,
 * savedTitle and savedLogo. Opening saves the title and logo, detaches the current page and adds
 * the settings view to the frame. Closing restores them, applies the options, re-adds the current
 * page and fires the callback. refresh sets the arrow's visibility from optionsOpen, forceVisible
 * and the stack size, and onBuild must run first because every other method uses the controls it
 * creates.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.SettingsScreen;
import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Heading;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.Size;
import com.galvorio.ui.Sprite;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.Axis;

public class HeaderBar extends Page {
    private ButtonControl arrowsButton;
    private ButtonControl gearButton;
    private Heading titleLabel;
    private String savedTitle;
    private String savedLogo;
    private Sprite logoImage;
    private SettingsScreen optionsPanel;
    private float layoutHeight;
    private boolean optionsOpen;
    private Trigger callback;
    private boolean forceVisible;

    private void buildLogoRow(ButtonPanel panel) {
        ButtonPanel innerPanel = panel.addLayout(Axis.HORIZONTAL, "INNER_LAYOUT");
        innerPanel.setLayoutPending(true);
        innerPanel.addDefaultControl().setLayoutPending(true);
        ControlGroup group = innerPanel.addDefaultControl();
        group.setDirection(Orientation.DIRECTION_HORIZONTAL);
        group.setPlacement(Placement.PLACEMENT_EVEN_FILL);
        logoImage = group.addToggleOnly("logo.svg");
        titleLabel = group.addHeadingOnly(ChessPuzzles.getApp().getAppTitle());
        titleLabel.setMaxLines(1);
        // The logo is made a square whose side equals the title's height, so it lines up with one
        // line of text.
        logoImage.setSize(new Size(titleLabel.getSize().height, titleLabel.getSize().height));
        innerPanel.addDefaultControl().setLayoutPending(true);
    }

    private void toggleOptions() {
        if (optionsOpen) {
            closeOptions();
        } else {
            // The title and logo are saved before they are overwritten, so closeOptions can put
            // them back.
            savedTitle = titleLabel.getText();
            savedLogo = logoImage.getText();
            setTitleText("Options");
            setLogo("gear.svg");
            optionsOpen = true;
            Page page = ChessPuzzles.getApp().currentPage();
            // With no current page, the settings panel keeps its own position and size, and
            // nothing is detached.
            if (page != null) {
                optionsPanel.setPosition(page.getPosition());
                optionsPanel.setSize(page.getSize(), true);
                page.detach();
            }
            optionsPanel.init();
            AppHelper.getAppState().getFrame().addView(optionsPanel.getRootView());
        }
        // Both branches change optionsOpen, which the arrow's visibility depends on.
        refresh();
    }

    private void showPlayerName() {
        String title = ChessRules.getContext().getOptions().getUsername();
        setTitleText(title);
    }

    private void closeOptions() {
        setTitleText(savedTitle);
        setLogo(savedLogo);
        // The options are applied before showPlayerName reads the username, so a name changed in
        // settings shows at once; the title restored just above is then replaced by that name.
        ChessPuzzles.applyOptions();
        showPlayerName();
        optionsOpen = false;
        optionsPanel.detach();
        Page page = ChessPuzzles.getApp().currentPage();
        if (page != null) {
            AppHelper.getAppState().getFrame().addView(page.getRootView());
        }
        // The callback is null until setCallback is called, and then it is skipped.
        if (callback != null) {
            callback.fire();
        }
        refresh();
    }

    @Override
    protected void onBuild() {
        forceVisible = false;
        optionsOpen = false;
        ButtonPanel outer = addLayout(Axis.HORIZONTAL, "MAIN_LAYOUT");
        arrowsButton = outer.addDefaultControl().addSliderOnly("arrows.svg");
        arrowsButton.addClickAction(createAction(new ActionWrapper(new ArrowsListener(this))));
        buildLogoRow(outer);
        gearButton = outer.addDefaultControl().addSliderOnly("gear.svg");
        gearButton.addClickAction(createAction(new ActionWrapper(new GearListener(this))));
        optionsPanel = new SettingsScreen();
        // The settings panel is built once here and reused on every open.
        optionsPanel.display();
        getApp().setBackAction(createAction(new ActionWrapper(new BackListener(this))));
    }

    public void setCallback(Trigger call) {
        callback = call;
        refresh();
    }

    /**
     * While options are open the arrow closes them; otherwise it clears the message and pops one
     * screen.
     */
    public void onArrowsPressed(ButtonControl button) {
        if (optionsOpen) {
            toggleOptions();
        } else {
            ChessPuzzles.getApp().setMessage("");
            ChessPuzzles.getApp().popScreen();
            refresh();
        }
    }

    public void setTitleText(String title) {
        titleLabel.setText(title);
        getContainer("INNER_LAYOUT").refresh();
    }

    public void setForceVisible(boolean force) {
        forceVisible = force;
        refresh();
    }

    public void onGearPressed(ButtonControl button) {
        toggleOptions();
    }

    public void setLogo(String logo) {
        // The size is read before setText and reapplied after, so the new image keeps the old
        // logo's size.
        Size svgSize = logoImage.getSize();
        logoImage.setText(logo);
        logoImage.setSize(svgSize);
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public void refresh() {
        // The arrow shows whenever options are open; otherwise it needs both forceVisible and more
        // than one screen on the stack, so forceVisible with a stack of 1 stays hidden.
        arrowsButton.setVisible(optionsOpen || (forceVisible && ChessPuzzles.getApp().getStackSize() > 1));
    }

    public void onBackPressed() {
        if (optionsOpen) {
            closeOptions();
        } else {
            ChessPuzzles.getApp().popScreen();
            // If popping leaves no page, the activity is finished.
            if (ChessPuzzles.getApp().currentPage() == null) {
                AppHelper.finishActivity();
            }
        }
    }

    @Override
    protected void onShow() {
        // The height is read on show; until the first onShow, getLayoutHeight returns 0.
        layoutHeight = getContainer("MAIN_LAYOUT").getHeight();
        refresh();
        showPlayerName();
    }
}
