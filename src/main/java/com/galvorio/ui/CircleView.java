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
		canvas = new CircleCanvas(this, AppHelper.getActivity());
		circles = new ArrayList();
	}

	@Override
	protected void onLayout() {
		
	}

	public ShapeStyle addCircle() {
		ShapeStyle rect = new ShapeStyle();
		rect.setShape(Shape.CIRCLE);
		circles.add(rect);
		return rect;
	}

	@Override
	public void setText(String text) {
		
	}

}
