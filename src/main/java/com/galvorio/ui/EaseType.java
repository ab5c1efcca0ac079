/*
 * Easing choices that AnimationSettings.setEase maps to interpolators.
 */
package com.galvorio.ui;

public enum EaseType {

  EASE_IN_OUT,
  EASE_OUT

}
