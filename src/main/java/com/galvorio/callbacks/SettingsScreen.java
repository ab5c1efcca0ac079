package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.OptionsScreen;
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
import com.galvorio.ui.WidgetKind;

public class SettingsScreen extends Page {
    private ButtonControl arrowsButton;
    private ButtonControl gearButton;
    private Heading titleLabel;
    private String savedTitle;
    private String savedSubtitle;
    private Sprite logoImage;
    private OptionsScreen optionsPanel;
    private float layoutHeight;
    private boolean optionsOpen;
    private Trigger callback;
    private boolean forceVisible;

    private void buildLogoRow(ButtonPanel panel) {
        ButtonPanel innerPanel = panel.addSection(WidgetKind.HORIZONTAL, "INNER_LAYOUT");
        innerPanel.setFillWidth(true);
        innerPanel.addGroup().setFillWidth(true);
        ControlGroup group = innerPanel.addGroup();
        group.setDirection(Orientation.DIRECTION_HORIZONTAL);
        group.setPlacement(Placement.PLACEMENT_EVEN_FILL);
        logoImage = group.addToggleOnly("logo.svg");
        titleLabel = group.addHeadingOnly(ChessPuzzles.getDeviceId());
        titleLabel.setLines(1);
        logoImage.setSize(new Size(titleLabel.getSize().height, titleLabel.getSize().height));
        innerPanel.addGroup().setFillWidth(true);
    }

    private void layoutAll() {
        if (optionsOpen) {
            restoreMain();
        } else {
            savedTitle = titleLabel.getKind();
            savedSubtitle = logoImage.getKind();
            setTitle2("Options");
            setSubtitle("gear.svg");
            optionsOpen = true;
            Page page = ChessPuzzles.getApp().currentPage();
            if (page != null) {
                optionsPanel.setPosition(page.getPosition());
                optionsPanel.setSize(page.getSize(), true);
                page.detach();
            }
            optionsPanel.init();
            AppHelper.getAppState().getFrameLayout().addView(optionsPanel.getRootView());
        }
        refresh();
    }

    private void shrinkToContent() {
        String title = ChessRules.getContext().getUser().getName();
        setTitle(title);
    }

    private void restoreMain() {
        setTitle2(savedTitle);
        setSubtitle(savedSubtitle);
        ChessPuzzles.applyOptions();
        shrinkToContent();
        optionsOpen = false;
        optionsPanel.detach();
        Page page = ChessPuzzles.getApp().currentPage();
        if (page != null) {
            AppHelper.getAppState().getFrameLayout().addView(page.getRootView());
        }
        if (callback != null) {
            callback.fire();
        }
        refresh();
    }

    @Override
    protected void onBuild() {
        forceVisible = false;
        optionsOpen = false;
        ButtonPanel outer = addSection(WidgetKind.HORIZONTAL, "MAIN_LAYOUT");
        arrowsButton = outer.addGroup().addIcon("arrows.svg");
        arrowsButton.setAction(createAction(new ActionWrapper(new ArrowsListener(this))));
        buildLogoRow(outer);
        gearButton = outer.addGroup().addIcon("gear.svg");
        gearButton.setAction(createAction(new ActionWrapper(new GearListener(this))));
        optionsPanel = new OptionsScreen();
        optionsPanel.display();
        getApp().addBinding(createAction(new ActionWrapper(new BackListener(this))));
    }

    public void setCallback(Trigger call) {
        callback = call;
        refresh();
    }

    public void onGearPressed(ButtonControl button) {
        if (optionsOpen) {
            layoutAll();
        } else {
            ChessPuzzles.getApp().getLicense().setStatus("");
            ChessPuzzles.getApp().popScreen();
            refresh();
        }
    }

    public void setTitle2(String title) {
        titleLabel.setText(title);
        getContainer("INNER_LAYOUT").layoutAll();
    }

    public void setForceVisible(boolean force) {
        forceVisible = force;
        refresh();
    }

    public void onArrowsPressed(ButtonControl button) {
        layoutAll();
    }

    public void setSubtitle(String subtitle) {
        Size svgSize = logoImage.getSize();
        logoImage.setText(subtitle);
        logoImage.setSize(svgSize);
    }

    public float init() {
        return layoutHeight;
    }

    public void refresh() {
        arrowsButton.setVisible(optionsOpen || (forceVisible && ChessPuzzles.getApp().getStackSize() > 1));
    }

    public void onBackPressed() {
        if (optionsOpen) {
            restoreMain();
        } else {
            ChessPuzzles.getApp().popScreen();
            if (ChessPuzzles.getApp().currentPage() == null) {
                AppHelper.finishActivity();
            }
        }
    }

    @Override
    protected void onShow() {
        layoutHeight = getContainer("MAIN_LAYOUT").getHeight();
        refresh();
        shrinkToContent();
    }
}
