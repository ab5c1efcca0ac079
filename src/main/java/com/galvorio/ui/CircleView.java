/*
 * A widget whose view is a CircleCanvas that draws the circles added through addCircle; it carries
 * no text, so text calls return or ignore nothing.
 */
package com.galvorio.ui;

import android.view.View;

import java.util.ArrayList;

public class CircleView extends Widget {
	private CircleCanvas canvas;
	ArrayList circles;

	@Override
	public View createView() {
		return canvas;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	protected void init() {
		// createView returns this canvas, so it is null until init has run.
		canvas = new CircleCanvas(this, AppHelper.getActivity());
		circles = new ArrayList();
	}

	@Override
	protected void onLayout() {
		
	}

	/**
	 * The returned style is the same object as the one in the list, so later edits to it show on
	 * the next draw.
	 */
	public ShapeStyle addCircle() {
		ShapeStyle style = new ShapeStyle();
		style.setShape(Shape.CIRCLE);
		circles.add(style);
		return style;
	}

	@Override
	public void setText(String text) {
		
	}

}
