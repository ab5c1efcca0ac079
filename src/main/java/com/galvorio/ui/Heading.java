/*
 * Text widget wrapping a TextView, whose widget size comes from measuring its text. Styling starts
 * from the theme's LABEL style. setStyle, setFontSize and setText re-measure through onRefresh,
 * which uses the parent's layout size or the minimum size when known and an unconstrained measure
 * otherwise. That measure can be capped at maxLines lines. The view stays disabled until a click
 * action is added.
 */
package com.galvorio.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Heading extends Widget {

    private TextView textView;
    private TextStyle style;
    private int maxLines;
    private float lineSpacing;


    /**
     * Copies colour, family and the source's scaled font size into this widget's own style;
     * callers then give the TextView that value times the theme scale.
     */
    private void applyStyle(TextStyle style) {
        this.style.setColour(style.getColour());
        this.style.setFontSize(style.getScaledFontSize());
        this.style.setFontFamily(style.getFontFamily());
    }

    @Override
    public View createView() {
        return textView;
    }

    public void setTextColour(int colour) {
        textView.setTextColor(colour);
    }

    public void setStyle(TextStyle style) {
        applyStyle(style);
        textView.setTextColor(this.style.getColour().getArgb());
        textView.setTextSize(this.style.getScaledFontSize() *
                                        AppHelper.getAppState().getTheme().getScale());
        onRefresh();
    }

    @Override
    public void addClickAction(Trigger trigger) {
        // The view is enabled only once a click action exists.
        textView.setEnabled(true);
        super.addClickAction(trigger);
    }

    public void setAlignment(Alignment alignment) {
        if(alignment == Alignment.CENTRE) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else {
            textView.setGravity(Gravity.LEFT | Gravity.TOP);
        }
    }

    @Override
    public void setText(String text) {
        textView.setText(text);
        onRefresh();
    }

    @Override
    public String getText() {
        return (String)textView.getText();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void init() {
        // maxLines -1 means no line cap; onRefresh caps only when it is 0 or more.
        lineSpacing = Theme.getUnit();
        maxLines = -1;
        // host must already be set, since the TextView and the default style come from it.
        textView = new TextView(host.getActivity());
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        textView.setEnabled(false);
        style = new TextStyle();
        applyStyle(host.getTheme().getStyle("LABEL"));
        textView.setTextColor(style.getColour().getArgb());
        textView.setTextSize(style.getScaledFontSize() * AppHelper.getAppState().getTheme().getScale());
    }

    public void setColour(ColorValue colour) {
        style.setColour(colour);
        setTextColour(colour.getArgb());
    }

    public void setShadowSize(float size) {
        // Each shadow setter keeps the other's current value, and both offsets stay 0, so the
        // shadow surrounds the text evenly.
        textView.setShadowLayer(size, 0, 0, textView.getShadowColor());
    }

    public void setShadowColour(ColorValue colour) {
        textView.setShadowLayer(textView.getShadowRadius(), 0, 0, colour.getArgb());
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setFontSize(float fontSize) {
        style.setFontSize(fontSize);
        // The style keeps the unscaled size while the view gets it multiplied by the theme scale.
        textView.setTextSize(fontSize * AppHelper.getAppState().getTheme().getScale());
        onRefresh();
    }

    public float getFontSize() {
        return style.getScaledFontSize();
    }

    // Measures the text within the parent's width when it is known, otherwise unconstrained.
    @Override
    public void onRefresh() {
        boolean isFixed = false;
        Size measurement = new Size();
        View parent = (View)getContainer().getParent();
        if (parent != null) {
            FrameLayout.LayoutParams parentLayout = (FrameLayout.LayoutParams)parent.getLayoutParams();
            if (parentLayout != null) {
                // Starts from the parent's layout size; a non-negative minimum width replaces both
                // dimensions.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentLayout.width, parentLayout.height);
                Size minSize = this.getMinSize();
                if(minSize.width >= 0.0f) {
                    params.width = Math.round(minSize.width);
                    params.height = Math.round(minSize.height);
                }
                // Width is an upper bound and height is unbounded, so long text wraps to the
                // available width.
                if (params.width > 0 && params.height > 0) {
                    isFixed = true;
                    textView.measure(
                            View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    float height = textView.getMeasuredHeight();
                    measurement.setWidth(textView.getMeasuredWidth());
                    measurement.setHeight(height);
                    if(maxLines >= 0) {
                        // Example: 90 measured over 3 lines is 30 per line, so maxLines 2 caps the
                        // height at 60.
                        float perLine = height / textView.getLineCount();
                        float maxHeight = perLine * maxLines;
                        if(measurement.height > maxHeight) {
                            measurement.height = maxHeight;
                        }
                    }
                }
            }
        }
        // With no usable parent size the text is measured in one unconstrained pass, so it is not
        // wrapped to any width.
        if(!isFixed) {
            textView.getPaint();
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            float height = textView.getMeasuredHeight();
            float width = textView.getMeasuredWidth();
            measurement.setHeight(height);
            measurement.setWidth(width);
        }
        setSize(measurement);
    }

}
