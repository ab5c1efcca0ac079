/*
 * Wraps one packed ARGB int, with factories for fixed colours and for colours given as float
 * channels.
 */
package com.galvorio.ui;

import android.graphics.Color;

public class ColorValue {

  private int argb;

  public ColorValue(int value) {

    argb = value;

  }

  public static ColorValue transparent() {

    // Zero packs alpha 0 with zero colour channels, giving a fully clear colour.
    return new ColorValue(0);

  }

  /**
   * Each channel, expected in 0..1, is scaled to 0..255 and rounded, so 0.5 becomes 128.
   * Color.argb then packs the channels with alpha first.
   */
  public static ColorValue fromFloats(float r, float g, float b, float a) {

    int _r = Math.round(r * 255);
    int _g = Math.round(g * 255);
    int _b = Math.round(b * 255);
    int _a = Math.round(a * 255);

    int argb = Color.argb(_a, _r, _g, _b);
    return new ColorValue(argb);

  }

  public static ColorValue black() {

    return new ColorValue(0xFF000000);

  }

  public static ColorValue red() {

    return new ColorValue(0xFFFF0000);

  }

  public static ColorValue white() {

    return new ColorValue(0xFFFFFFFF);

  }

  public static ColorValue orange() {

    return new ColorValue(Color.parseColor("#FFA500"));

  }

  public static ColorValue lightGray() {

    return new ColorValue(0xFFCCCCCC);

  }

  public static ColorValue gray() {

    return new ColorValue(0xFF888888);

  }

  public int getArgb() {

    return argb;

  }

}
