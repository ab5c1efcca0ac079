/*
 * Draws every circle of its owning CircleView over the view's normal children, each one centred in
 * the view, filled and optionally outlined.
 */
package com.galvorio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

class CircleCanvas extends RoundedFrame {
	final CircleView owner;

	public CircleCanvas(CircleView circleView, Context ctx) {
		super(ctx);
		owner = circleView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// List order is draw order, so later circles paint over earlier ones.
		for (int i=0; i<owner.circles.size(); i++) {
			ShapeStyle circle = (ShapeStyle)owner.circles.get(i);
			float diameter;
			// The width and height are percentages of the layout size. For example, 50 by 80 on a
			// 200 by 100 view gives boxes of 100 and 80, so the diameter is 80.
			float boxWidth = (circle.getWidth() / 100f)  * this.getLayoutParams().width;
			float boxHeight = (circle.getHeight() / 100f)  * this.getLayoutParams().height;
			// the diameter is the smaller of both extents
			if (boxHeight < boxWidth) {
				diameter = boxHeight;
			} else {
				diameter = boxWidth;
			}
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(circle.getFillColour().getArgb());
				canvas.drawCircle(this.getLayoutParams().width / 2f, this.getLayoutParams().height / 2f, diameter / 2f, paint);
				// The outline is drawn on the same circle after the fill, and only when the stroke
				// width is positive.
				if (circle.getStrokeWidth() > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(circle.getStrokeWidth());
					paint.setColor(circle.getStrokeColour().getArgb());
					canvas.drawCircle(this.getLayoutParams().width / 2f, this.getLayoutParams().height / 2f, diameter / 2f, paint);
				}
		}
		
	}
}
