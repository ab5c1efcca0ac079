package com.galvorio.ui;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * One step of an animation: target placement, duration, visibility, direction and easing.
 */
public class AnimationSettings {

  private long duration;
  private boolean visible;
  private boolean reversed;
  private TimeInterpolator interpolator;
  private Transform state;
  private float rotation;

  public AnimationSettings() {

    state = new Transform();
    rotation = 0;
    // Defaults are zero duration, visible, forward, with accelerate-decelerate easing.
    duration = 0;
    visible = true;
    reversed = false;
    interpolator = new AccelerateDecelerateInterpolator();

  }

  public Transform getTarget() {

    return state;

  }

  /**
   * Sets the target placement's rotation. The separate rotation field is set only by setRotation.
   */
  public void setAngle(float value) {

    state.setRotation(value);

  }

  public void setDuration(long value) {

    duration = value;

  }

  public void setOffset(final Point2 value) {

    state.setPosition(value);

  }

  public void setBounds(final Transform value) {

    state.mergeFrom(value);

  }

  public void setSize(final Size size) {

    state.setSize(size);

  }

  /**
   * Any value other than EASE_OUT, including null, gives accelerate-decelerate easing.
   */
  public void setEase(final EaseType value) {

    if(value == EaseType.EASE_OUT) {
      interpolator = new DecelerateInterpolator();
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }

  }

  public void setVisible(boolean value) {

    visible = value;

  }

  public void setScale(float value) {

    state.setScale(value);

  }

  public void setReversed(boolean value) {

    reversed = value;

  }

  public boolean isVisible() {

    return visible;

  }

  public Size getSize() {

    return state.getSize();

  }

  public void setRotation(float value) {

    rotation = value;

  }

  public Point2 getOffset() {

    return state.getPosition();

  }

  public float getScale() {

    return state.getScale();

  }

  public float getRotation() {

    return rotation;

  }

  public long getDuration() {

    return duration;

  }

  public TimeInterpolator getEase() {

    return interpolator;

  }

}
