/*
 * Overlay that covers its parent with a dimmer view, a spinning SVG spinner and a text label, and
 * consumes touches while shown. show reattaches the frame to the parent that hide last removed it
 * from, lays everything out from that parent's size, and starts animate. animate rotates the
 * spinner 4 degrees and reschedules itself every 0.01 seconds until hide clears showing. Before
 * the first hide, the caller must add getFrame() to a parent itself.
 */
package com.galvorio.ui;

import android.view.View;
import android.widget.FrameLayout;

public class SubtitleView {

    private FrameLayout frame, parentFrame;
    private View dimmer;
    private Sprite spinner;
    private Heading label;
    private boolean showing;
    private String text;


    public SubtitleView() {
        frame = new FrameLayout(AppHelper.getActivity());
        dimmer = new View(AppHelper.getActivity());
        frame.addView(dimmer);
        spinner = new Sprite();
        spinner.attachTo(frame);
        spinner.setText("load_circle_spin.svg");
        spinner.setDefaultColour(AppHelper.getAppState().getTheme().getHintColor());
        label = new Heading();
        label.attachTo(frame);
        text = "One moment...";
    }

    /**
     * Fits the view to its parent's layout size and clears any scale, offset and padding left from
     * earlier layouts.
     */
    private void resetView(View view) {
        fitToParent(view);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setX(0.0f);
        view.setY(0.0f);
        view.setPadding(0, 0, 0, 0);
    }

    private void fitToParent(View view) {
        FrameLayout parent = (FrameLayout)view.getParent();
        if(parent != null) {
            // The parent must have layout params; a view without a parent keeps its current size.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(parent.getLayoutParams().width, parent.getLayoutParams().height);
            view.setLayoutParams(layout);
        }
    }

    private void layoutAll() {
        this.resetView(frame);
        attachTouchListener();
        this.resetView(dimmer);
        dimmer.setBackgroundColor(AppHelper.getAppState().getTheme().getDisabledColor().getArgb());
        dimmer.setAlpha(AppHelper.getAppState().getTheme().getDimmerAlpha());
        spinner.setPosition(new Point2(frame.getLayoutParams().width / 2.0f,
                frame.getLayoutParams().height / 2.0f - spinner.getSize().height / 2.0f - Theme.getUnit()));
        // The text is set before positioning so the label's size, recomputed by Heading.setText,
        // matches the new text.
        label.setText(text);
        label.setPosition(new Point2(frame.getLayoutParams().width / 2.0f,
                frame.getLayoutParams().height / 2.0f + label.getSize().height / 2.0f + Theme.getUnit()));
    }

    // Swallows touches so the views underneath stay inactive while shown.
    private void attachTouchListener() {
        SubtitleTouchListener listener = new SubtitleTouchListener(this);
        frame.setOnTouchListener(listener);
    }

    public void show() {
        showing = true;
        if (parentFrame != null && frame.getParent() == null) {
            parentFrame.addView(frame);
        }
        this.layoutAll();
        this.animate();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void hide() {
        showing = false;
        // The parent is remembered so the next show can reattach to it.
        parentFrame = (FrameLayout)frame.getParent();
        if(parentFrame != null) {
            parentFrame.removeView(frame);
        }
    }

    public FrameLayout getFrame() {
        return frame;
    }

    // Rotates the spinner and reschedules itself while showing.
    public void animate() {
        spinner.setRotation(spinner.getRotation() + 4.0f);
        // After hide, one already scheduled call still rotates once but schedules nothing further.
        if(showing) {
            Trigger trigger = new Trigger();
            trigger.setAction(new ActionWrapper(new AnimateTask(this)));
            trigger.fireAfter(0.01f);
        }
    }

}
