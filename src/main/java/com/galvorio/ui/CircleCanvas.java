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
		for (int i=0; i<owner.circles.size(); i++) {
			ShapeStyle circle = (ShapeStyle)owner.circles.get(i);
			float width;
			float bWidth = (circle.getWidth() / 100f)  * this.getLayoutParams().width;
			float bHeight = (circle.getHeight() / 100f)  * this.getLayoutParams().height;
			// the diameter is the smaller of both extents
			if (bHeight < bWidth) {
				width = bHeight;
			} else {
				width = bWidth;
			}
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(circle.getStroke().getArgb());
				canvas.drawCircle(this.getLayoutParams().width / 2f, this.getLayoutParams().height / 2f, width / 2f, paint);
				if (circle.getOpacity() > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(circle.getOpacity());
					paint.setColor(circle.getFill().getArgb());
					canvas.drawCircle(this.getLayoutParams().width / 2f, this.getLayoutParams().height / 2f, width / 2f, paint);
				}
		}
		
	}
}
