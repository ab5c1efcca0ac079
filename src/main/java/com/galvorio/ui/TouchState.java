/*
 * Carries the state of one touch: the motion event, a pressed flag, a scale and the touched
 * widget. getPosition reads raw screen coordinates from the stored event.
 */
package com.galvorio.ui;

import android.view.MotionEvent;

public class TouchState {
	private float scale = 1.0f;
	private boolean pressed = false;
	@SuppressWarnings("unused")
	private AppConfig target = null;
	private MotionEvent event = null;
	private Widget touchedView = null;

	public TouchState() {
		super();
	}

	public Widget getTouchedView() {
		return this.touchedView;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setEvent(MotionEvent event) {
		this.event = event;
	}

	public void setTarget(AppConfig target) {
		this.target = target;
	}

	public void setTouchedView(Widget touchedView) {
		this.touchedView = touchedView;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public Point2 getPosition() {
		// Raw coordinates are relative to the screen, not the view; setEvent must be called first.
		return new Point2(event.getRawX()
				, event.getRawY());
	}

	public boolean isPressed() {
		return this.pressed;
	}
}
