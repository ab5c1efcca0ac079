/*
 * A FrameLayout that clips its children to a rounded rectangle and paints its fill and border
 * through two child RoundedFrames: the fill view sits behind the content and the stroke view is
 * kept on top. The corner radius is shared by the clip, the fill and the stroke, and each setter
 * stores its values and rebuilds the matching GradientDrawable.
 */
package com.galvorio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RoundedFrame extends FrameLayout {

    public RoundedFrame(Context context) {

        super(context);

    }

    @Override protected void dispatchDraw(Canvas canvas) {

        // The saved count lets restoreToCount undo the clip after the children draw, so the clip
        // does not carry over into later drawing.
        int count = canvas.save();

        if (cornerRadius > 0f) {

            // On API levels 11 through 17, hardware-accelerated canvases do not support clipPath,
            // so the view is switched to software rendering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            }

            setClipChildren(true);

            Path clipPath = new Path();

            // The rounded path follows the canvas's current clip bounds rather than the view's
            // measured size.
            RectF rect = new RectF(canvas.getClipBounds());

            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

            canvas.clipPath(clipPath);

        }

        super.dispatchDraw(canvas);

        canvas.restoreToCount(count);

    }

    /**
     * Raising the stroke view after each single-argument add keeps the border above content added
     * later; the other addView overloads do not do this.
     */
    @Override public void addView(View child) {

        super.addView(child);

        if (strokeView != null) {

            strokeView.bringToFront();

        }

    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {

        // When the flag is true, every touch is intercepted here before it reaches the children.
        return giveTouchToParent;

    }

    public void setBackgroundColour(ColorValue colour) {

        fillColour = colour;

        if (fillView == null) {

            fillView = new RoundedFrame(AppHelper.getActivity());

            fillView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            fillView.setPadding(0, 0, 0, 0);

            // Index 0 places the fill behind every existing child.
            addView(fillView, 0);

        }

        applyFill();

    }

    private void applyFill() {

        if (fillView != null) {

            GradientDrawable gradient = new GradientDrawable();

            // fillColour must already be set; setBackgroundColour assigns it first, and
            // setCornerRadius gets this far only once fillView exists.
            gradient.setColor(fillColour.getArgb());

            if (cornerRadius > 0f) {

                gradient.setCornerRadius(cornerRadius);

            }

            fillView.setBackgroundDrawable(gradient);

        }

    }

    public void setStroke(float widthDp, ColorValue colour) {

        strokeWidthDp = widthDp;

        strokeWidthPx = ValueUtils.dpToPx(widthDp);

        strokeColour = colour;

        if (strokeView == null) {

            strokeView = new RoundedFrame(AppHelper.getActivity());

            strokeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            strokeView.setPadding(0, 0, 0, 0);

            addView(strokeView);

        }

        applyStroke();

    }

    private void applyStroke() {

        if (strokeView != null) {

            // No fill colour is set on this drawable, so only the border is painted and the
            // content shows through it.
            GradientDrawable gradient = new GradientDrawable();

            if (cornerRadius > 0f) {

                gradient.setCornerRadius(cornerRadius);

            }

            if (strokeColour != null) {

                // The pixel width is rounded here, e.g. 1.5 px becomes a 2 px stroke.
                gradient.setStroke(Math.round(strokeWidthPx), strokeColour.getArgb());

            }

            strokeView.setBackgroundDrawable(gradient);

        }

    }

    public void setGiveTouchEventToParent(boolean input) {

        giveTouchToParent = input;

    }

    public void setCornerRadius(float radius) {

        // Both drawables are rebuilt so their corners match the new clip radius; each rebuild does
        // nothing if its view was never created.
        cornerRadius = radius;

        applyFill();

        applyStroke();

    }

    private RoundedFrame fillView;

    private float cornerRadius;

    private ColorValue strokeColour;

    private float strokeWidthDp;

    private float strokeWidthPx;

    private ColorValue fillColour;

    private boolean giveTouchToParent;

    private RoundedFrame strokeView;

}
