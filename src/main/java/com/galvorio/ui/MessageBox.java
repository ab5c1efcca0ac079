/*
 * Modal dialog shown over the whole screen. The MessageBox itself is a full-screen translucent
 * layer that swallows touches. A rounded panel holding an optional title bar, the message and the
 * buttons is added to the app frame above it. Callers set the title and message and add buttons,
 * then call show, which sizes the panel to fit, lays out its parts and scales it in. Each button's
 * click Trigger runs a ButtonTask that calls onButtonClicked, which removes both views.
 */
package com.galvorio.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MessageBox extends FrameLayout {
    private AppConfig app;
    RoundedFrame panel;
    /**
     * Holds the panel's centre position and size in pixels and drives every layout step;
     * layoutPanel turns it into margins.
     */
    Transform bounds;
    private String message;
    private CircleView titleBar;
    private Heading messageView;
    private ArrayList buttons;
    private Heading titleView;

    private void animateIn() {

        // Grow the panel from nothing to full size on both axes
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("ScaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1f);
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(panel, scaleX, scaleY);
        // The theme duration is in seconds and ObjectAnimator takes milliseconds, so 0.25 becomes
        // 250.
        grow.setDuration(Math.round(app.getTheme().getAnimationDuration()*1000));
        grow.setInterpolator(new AccelerateDecelerateInterpolator());
        grow.addListener(new BoxAnimationListener(this));
        grow.start();
    }

    /**
     * Adds up the title height, the message height and the button area, with a one-unit gap after
     * each block. Two buttons or fewer add one button row and one gap. Three or more are stacked,
     * each row 1.8 times a button's height plus a gap. For example, with a unit of 8, a message of
     * 100, no title and three 40px buttons: 8+100+8+3*72+3*8 = 356.
     */
    private float getHeightRequired() {
        float controlHeight;
        float h;
        float u = Theme.getUnit();
        h = 0;
        if (titleView != null) {
            h = h + titleView.getSize().height;
        }
        h = h + u;
        h = h + messageView.getSize().height;
        h = h + u;
        controlHeight = 0;
        if (buttons.size() > 0) {
            // The first button's height stands for every button.
            controlHeight = ((ButtonControl)(buttons.get(0))).getSize().height;
            if (buttons.size() >= 3) {
                controlHeight = 1.8f * controlHeight;
            }
        }
        if (buttons.size() <= 2) {
            h = h + controlHeight;
            h = h + u;
        } else {
            h = h + buttons.size() * controlHeight;
            h = h + buttons.size() * u;
        }
        return h;
    }

    private void layoutButtons() {

        float x, y;
        ButtonControl btn;
        Point2 p;
        float u = Theme.getUnit();
        // One button is centred; two sit at a quarter and three quarters of the width. Either way
        // they share one row whose centre is one unit plus half a button height above the bottom.
        if (buttons.size() <= 2) {
            for (int i = 0; i < buttons.size(); i++) {
                 btn = (ButtonControl)(buttons.get(i));
                 p = new Point2();
                 if (buttons.size() <= 1) {
                     x = bounds.getSize().width / 2f;
                 } else {
                     if (i == 0) {
                         x = (1/4f)*bounds.getSize().width;
                     } else {
                         x = (3/4f)*bounds.getSize().width;
                     }
                 }
                 y = bounds.getSize().height - u - (btn.getSize().height / 2f);
                 p.x = x;
                 p.y = y;
                 btn.setPosition(p);
            }
        } else {
            // Three or more buttons become full-width rows stacked upward from the bottom. The
            // last row sits one unit above the bottom edge, and each earlier row is one row height
            // plus a unit higher.
            for (int i = 0; i < buttons.size(); i++) {
                btn = (ButtonControl)(buttons.get(i));
                Size s = new Size();
                s.width = bounds.getSize().width - 2f * u;
                // Uses the same 1.8 factor as getHeightRequired, so the stacked rows fit the panel
                // height computed there.
                s.height = 1.8f * btn.getSize().height;
                btn.setSize(s);
                p = new Point2();
                p.x = u + (btn.getSize().width / 2f);
                p.y = bounds.getSize().getHeight() - u - btn.getSize().height/2f;
                p.y = p.y - u*(buttons.size() - i - 1);
                p.y = p.y - btn.getSize().height*(buttons.size() - i - 1);
                btn.setPosition(p);
            }
        }
    }

    /**
     * The title bar spans the full panel width at the top, the title and message are inset one
     * unit from the left, and the message starts one unit below the title. Positions are centres,
     * hence the half-size offsets.
     */
    private void layoutContent() {
        Point2 p;
        float u = Theme.getUnit();
        float h = 0;
        if (titleView != null) {
            h = h + titleView.getSize().height;
            titleBar.setSize(new Size(bounds.getSize().width, titleView.getSize().height));
            titleBar.setPosition(new Point2(titleBar.getSize().width / 2f, titleBar.getSize().height / 2f));
            titleView.setPosition(new Point2(titleView.getSize().width / 2f + u, titleView.getSize().height / 2f));
        }
        h = h + u;
        p = new Point2();
        p.x = messageView.getSize().width / 2f + u;
        p.y = h + messageView.getSize().height / 2f;
        messageView.setPosition(p);
    }

    /**
     * Any button closes the dialog; which button was clicked is not checked here.
     */
    public void onButtonClicked(ButtonControl btn) {
        removeViews();
    }

    private void layoutPanel() {
        // The layout params need the top-left corner, so half the size is subtracted from the
        // centre. For example, a centre x of 540 and a width of 400 give a left margin of 340.
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(Math.round(bounds.getSize().width),Math.round(bounds.getSize().height));
        lp.leftMargin = Math.round(bounds.getPosition().x - (bounds.getSize().width/2));
        lp.topMargin =  Math.round(bounds.getPosition().y - (bounds.getSize().height/2));
        panel.setLayoutParams(lp);
        panel.setPadding(0,0,0,0);
        panel.setBackgroundColour(app.getTheme().getFieldColor());
        panel.setCornerRadius(8);
        panel.setStroke(1, app.getTheme().getPrimaryColor());
    }

    private void blockTouches() {
        setOnTouchListener(new BoxTouchBlocker(this));
    }

    public ButtonControl addButton(String label) {
        ButtonControl btn = new ButtonControl();
        btn.setText(label);
        Trigger t = new Trigger();
        t.setArgument(this);
        t.setAction(new ActionWrapper(new ButtonTask(this)));
        btn.addClickAction(t);
        panel.addView(btn.getContainer());
        buttons.add(btn);
        return btn;
    }

    /**
     * Call this after setMessage, setTitle and addButton, because sizes are measured here. The
     * panel is added after the backdrop, so the FrameLayout draws it on top.
     */
    public void show() {
        app.getFrame().addView(this);
        app.getFrame().addView(panel);
        // The message gets the panel width minus one unit on each side, so its height is known
        // before the panel height is chosen.
        messageView.setMinSize(new Size(bounds.getSize().width - (2 * Theme.getUnit()), bounds.getSize().height));
        messageView.setText(message);
        float h = getHeightRequired();
        // The panel grows past the theme dialog size only when its content needs more height;
        // otherwise the theme size is used.
        if (h > app.getTheme().getDialogSize().height) {
            bounds.setSize(new Size(bounds.getSize().width, h));
        } else {
            bounds.setSize(app.getTheme().getDialogSize());
        }
        layoutPanel();
        layoutContent();
        layoutButtons();
        animateIn();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The title bar and title heading are created on the first call only; later calls just change
     * the text.
     */
    public void setTitle(String title) {
        if (titleView == null) {
            titleBar = new CircleView();
            titleBar.setDefaultColour(app.getTheme().getBackground("MESSAGE_BOX_TITLE"));
            titleBar.attachTo(panel);
            titleView = new Heading();
            titleView.attachTo(panel);
        }
        titleView.setText(title);
    }
    private void removeViews() {
        app.getFrame().removeView(this);
        app.getFrame().removeView(panel);
    }
    private void setupWindow() {
        // Covers the whole screen with the disabled colour at the theme alpha, forming the dimmed
        // backdrop.
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(Math.round(AppHelper.getScreenSize().width), Math.round(AppHelper.getScreenSize().height));
        lp.leftMargin = 0;
        lp.topMargin = 0;
        setLayoutParams(lp);
        setPadding(0,0,0,0);
        setBackgroundColor(app.getTheme().getDisabledColor().getArgb());
        setAlpha(app.getTheme().getAlpha());
    }

    public MessageBox(AppConfig app) {
        super(app.getActivity());
        this.app = app;
        setupWindow();
        blockTouches();
        panel = new RoundedFrame(app.getActivity());
        bounds = new Transform();
        Size s;
        // The height starts at the full screen height until show replaces it with the content
        // height or the theme height.
        s = app.getTheme().getDialogSize();
        s.height = AppHelper.getScreenSize().height;
        bounds.setSize(s);
        Point2 p;
        p = new Point2();
        p.x = AppHelper.getScreenSize().width / 2f;
        p.y = AppHelper.getScreenSize().height / 2f;
        bounds.setPosition(p);
        layoutPanel();
        this.message = "";
        messageView = new Heading();
        panel.addView(messageView.getContainer());
        buttons = new ArrayList();
    }
}
