/*
 * Collects what an animator needs for one step, keeping all placement values inside a single
 * Transform rather than in separate fields. Position, size, rotation, alpha and mergeFrom all
 * write through to that Transform, and the placement getters read back from it. Callers holding
 * the Transform from getTarget therefore see the same values. Delay, duration, visibility,
 * direction and easing are stored directly on the step.
 */
package com.galvorio.ui;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * One step of an animation: target placement, delay, visibility, direction and easing.
 */
public class AnimationSettings {

  private long delay;
  private boolean visible;
  private boolean reversed;
  private TimeInterpolator interpolator;
  private Transform target;
  private float duration;

  public AnimationSettings() {

    target = new Transform();
    // A fresh step has zero duration until setDuration is called; the shake sequence sets a
    // duration on every step it creates.
    duration = 0;
    // Defaults are zero delay, visible, forward, with accelerate-decelerate easing.
    delay = 0;
    visible = true;
    reversed = false;
    interpolator = new AccelerateDecelerateInterpolator();

  }

  /**
   * Returns the step's own Transform, not a copy, so changes made through it change this step.
   */
  public Transform getTarget() {

    return target;

  }

  /**
   * Sets the target placement's rotation.
   */
  public void setRotation(float value) {

    target.setRotation(value);

  }

  public void setDelay(long value) {

    delay = value;

  }

  public void setPosition(final Point2 value) {

    target.setPosition(value);

  }

  public void mergeFrom(final Transform value) {

    target.mergeFrom(value);

  }

  public void setSize(final Size size) {

    target.setSize(size);

  }

  /**
   * Only EASE_OUT selects deceleration; every other value, null included, falls back to
   * accelerate-decelerate easing, and each call creates a new interpolator.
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

  public void setAlpha(float value) {

    target.setAlpha(value);

  }

  public void setReversed(boolean value) {

    reversed = value;

  }

  public boolean isVisible() {

    return visible;

  }

  public Size getSize() {

    return target.getSize();

  }

  public void setDuration(float value) {

    duration = value;

  }

  public Point2 getPosition() {

    return target.getPosition();

  }

  public float getAlpha() {

    return target.getAlpha();

  }

  public float getDuration() {

    return duration;

  }

  public long getDelay() {

    return delay;

  }

  public TimeInterpolator getEase() {

    return interpolator;

  }

}
