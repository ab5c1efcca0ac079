/*
 * Multi-line text widget that is edited in place. Its frame is lifted onto the host's root layout
 * above a full-screen tinted overlay, then put back when editing ends. A press trigger runs
 * TextAreaFocusAction to enter edit mode, and a tap on the overlay or an editor action from
 * TextAreaEditorListener leaves it. A drag trigger runs TextAreaScrollAction to scroll the text.
 * The editing flag guards both transitions, and savedText, captured on entry, decides whether
 * finish actions run on exit.
 */
package com.galvorio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextAreaComponent extends Widget {
    /**
     * Frame returned by createView; editText is added to it as a child.
     */
    private RoundedFrame container;
    /**
     * Screen-sized view placed under the field while editing; its click listener ends edit mode.
     */
    private View overlay;
    /**
     * Where the frame sat before editing: enterEditMode fills these, and exitEditMode uses them to
     * reattach and reposition the frame.
     */
    private Point2 savedPosition;
    private Point2 savedScreenPosition;
    private FrameLayout parentLayout;
    private boolean editing;
    /**
     * Text at entry to edit mode, compared with the text on exit to decide whether finish actions
     * run.
     */
    private String savedText;
    private boolean editable;
    /**
     * Last drag Y position, kept by TextAreaScrollAction between drag events to compute the scroll
     * delta.
     */
    float lastScrollOffset;
    EditText editText;
    /**
     * Background and input type saved by setEditable(false) and written back by setEditable(true).
     */
    private Drawable savedDrawable;
    private int savedInputType;
    private int styleIndex;

    /**
     * Clears host focus on every call, and asks the keyboard to hide only when visible is true.
     * HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly.
     */
    private void hideKeyboard(boolean visible) {
        host.setFocus(null);
        if (visible) {
            Activity activity = AppHelper.getActivity();
            InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Does nothing unless editing. Undoes enterEditMode: takes the container and overlay off the
     * root layout, reattaches to the saved parent and restores the saved position.
     */
    void exitEditMode(boolean visible) {
        if (editing) {
            editing = false;
            // Frame and overlay leave the root frame before the frame returns to parentLayout at
            // its saved position, restoring the layering from before entry.
            FrameLayout rootLayout = host.getFrame();
            rootLayout.removeView(getContainer());
            rootLayout = host.getFrame();
            rootLayout.removeView(overlay);
            attachTo(parentLayout);
            setPosition(savedPosition);
            editText.clearFocus();
            // An edit that ends on the same text as at entry runs no finish actions, even if the
            // text changed in between.
            if (!savedText.equals(getText())) {
                runFinishActions();
            }
            hideKeyboard(visible);
            // Touches pass to the parent again, undoing the block set on entry.
            container.setGiveTouchEventToParent(true);
        }
    }

    // Enters edit mode: moves the field onto the root layout above a dimmed overlay.
    private void enterEditMode() {
        if (editable && !editing) {
            editing = true;
            savedText = getText();
            // The overlay takes the theme's primary colour and alpha on every entry, so theme
            // changes show on the next edit.
            overlay.setBackgroundColor(host.getTheme().getPrimaryColor().getArgb());
            overlay.setAlpha(host.getTheme().getAlpha());
            // The overlay is added first, so the field attached after it draws above it and gets
            // its own touches while the overlay catches the rest.
            host.getFrame().addView(overlay);
            // Must be read before attachTo moves the frame, because exitEditMode reattaches the
            // frame here.
            parentLayout = (FrameLayout) getContainer().getParent();
            savedPosition = getPosition();
            savedScreenPosition = getScreenPosition();
            parentLayout.removeView(editText);
            attachTo(host.getFrame());
            // The saved screen position is applied on the root frame in place of the position
            // within the old parent.
            setPosition(savedScreenPosition);
            editText.requestFocus();
            // The cursor goes to the end of the existing text.
            editText.setSelection(editText.getText().length());
            showKeyboard();
            // While editing, the frame keeps touches instead of passing them to its parent.
            container.setGiveTouchEventToParent(false);
        }
    }

    // Shows the soft keyboard.
    private void showKeyboard() {
        Activity activity = AppHelper.getActivity();
        InputMethodManager manager = (InputMethodManager)
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public View createView() { return container; }

    public void setStyle(int i) {
        styleIndex = i;
        // Applies the TEXT_AREA theme style's size and colour again.
        TextStyle style = host.getTheme().getStyle("TEXT_AREA");
        applyTextStyle(style);
    }

    public void applyTextStyle(TextStyle st) {
        editText.setTextSize(st.getScaledFontSize());
        editText.setTextColor(st.getColour().getArgb());
    }

    public void onActivate(TouchState state) { enterEditMode(); }

    @Override
    public void setValidator(FieldValidator state) {
        super.setValidator(state);
        // A max length replaces any earlier input filters with a single LengthFilter. Without one,
        // the filters stay as they are.
        if (state.hasMaxLength()) {
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(state.getMaxLength());
            InputFilter[] filters = new InputFilter[] { filter };
            editText.setFilters(filters);
        }
        if (state.isMandatory()) {
            setDefaultColour(host.getTheme()
                .getBackground("TEXT_AREA_BACKGROUND_MANDATORY"));
        }
    }

    @Override
    public void setText(String text) {
        editText.setText(text, TextView.BufferType.EDITABLE);
    }

    @Override
    public String getText() { return editText.getText().toString(); }

    @Override
    protected void init() {
        // editText starts with 0×0 layout params until onLayout sizes it.
        container = new RoundedFrame(host.getActivity());
        container.setGiveTouchEventToParent(true);
        editText = new EditText(host.getActivity());
        editText.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        editText.setPadding(0, 0, 0, 0);
        container.addView(editText);
        editText.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
        TextStyle st = host.getTheme().getStyle("TEXT_AREA");
        editText.setTextSize(st.getScaledFontSize());
        editText.setTextColor(st.getColour().getArgb());
        setEditable(host.getTheme().isEditable());
        styleIndex = 0;
        TextStyle st2 = host.getTheme().getStyle("TEXT_AREA");
        applyTextStyle(st2);
        ColorValue b = host.getTheme().getBackground("TEXT_AREA_BACKGROUND");
        setDefaultColour(b);
        b = host.getTheme().getBackground("TEXT_AREA_BACKGROUND_DISABLED");
        setDisabledColour(b);
        editable = true;
        editing = false;
        // A press enters edit mode. A drag scrolls the text.
        Trigger trigger = new Trigger();
        trigger.setArgument(this);
        trigger.setAction(new ActionWrapper(new TextAreaFocusAction(this)));
        addPressAction(trigger);
        trigger = new Trigger();
        trigger.setArgument(this);
        trigger.setAction(new ActionWrapper(new TextAreaScrollAction(this)));
        addDragAction(trigger);
        editText.setOnEditorActionListener(new TextAreaEditorListener(this));
        overlay = new View(host.getActivity());
        // The overlay is as large as the screen, rounded to whole pixels, so a tap anywhere
        // outside the field reaches its click listener.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            Math.round(AppHelper.getScreenSize().width),
            Math.round(AppHelper.getScreenSize().height));
        overlay.setLayoutParams(lp);
        overlay.setPadding(0, 0, 0, 0);
        TextAreaClickListener olistener = new TextAreaClickListener(this);
        overlay.setOnClickListener(olistener);
    }

    /**
     * Disabling saves the current background and input type, removes the background, adds
     * NO_SUGGESTIONS and keeps the text selectable. Enabling writes back the values saved by the
     * last disable, which are null and 0 if no disable has happened yet.
     */
    public void setEditable(boolean state) {
        editable = state;
        editText.setCursorVisible(state);
        if (state) {
            Drawable d = savedDrawable;
            editText.setBackgroundDrawable(d);
            int i = savedInputType;
            editText.setInputType(i);
        } else {
            Drawable db = editText.getBackground();
            savedDrawable = db;
            editText.setBackgroundDrawable(null);
            int it = editText.getInputType();
            savedInputType = it;
            int nit = editText.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            editText.setInputType(nit);
            editText.setTextIsSelectable(true);
        }
    }

    public void setSelectable(boolean state) {
        editText.setTextIsSelectable(state);
    }

    @Override
    protected void onLayout() {
        // Leaves one theme unit on each side: a width of 100 with a unit of 8 gives an 84-wide
        // field at x 8.
        editText.getLayoutParams()
            .width = Math.round(getSize().width - 2.0F * Theme.getUnit());
        editText.getLayoutParams().height = Math.round(getSize().height);
        editText.setX(Theme.getUnit());
    }

    @Override
    public void onRefresh() {
        FrameLayout fl = (FrameLayout) getContainer().getParent();
        if (fl != null) {
            ViewGroup.LayoutParams lp = fl.getLayoutParams();
            // Width follows the parent's layout width minus two units; the height is kept.
            float w = lp.width - 2.0f * Theme.getUnit();
            setSize(new Size(w, getSize().height));
        }
    }
}
