/*
 * A Widget backed by an Android Button whose size follows its text. init builds the button from
 * the host's theme: overlay image, corner radius and the BUTTON text style. The button stays
 * unclickable until a click action is added. setText and applyStyle both call fitToText, which
 * sizes the widget to the measured text plus the theme padding.
 */
package com.galvorio.ui;

import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class ButtonControl extends Widget {

  private Button button;

  @Override
  public View createView() {

    return button;

  }

  public void applyStyle(final TextStyle style) {

    button.setTextColor(style.getColour().getArgb());
    button.setTextSize(style.getScaledFontSize());
    fitToText();

  }

  @Override
  public void addClickAction(Trigger trigger) {

    button.setClickable(true);
    super.addClickAction(trigger);

  }

  @Override
  public void setText(final String text) {

    button.setText(text);
    fitToText();

  }

  /**
   * The text is the button's current text, which fitToText measures.
   */
  @Override
  public String getText() {

    return button.getText().toString();

  }

  @Override
  protected void init() {

    button = new Button(host.getActivity());

    button.setTransformationMethod(null);
    button.setGravity(Gravity.CENTER);

    setOverlayImage(host.getTheme().getButtonImageName());
    setCornerRadius(host.getTheme().getButtonCornerRadius());

    TextStyle style = host.getTheme().getStyle("BUTTON");
    button.setTextColor(style.getColour().getArgb());
    button.setTextSize(style.getScaledFontSize());

    button.setBackgroundDrawable(null);
    button.setClickable(false);

  }

  /**
   * Width is the measured text width and height is the text size, each rounded and then increased
   * by the theme padding. Example: text 40 px wide at a 20 px text size with 10 px padding gives a
   * 50 by 30 size.
   */
  public void fitToText() {

    TextPaint paint = button.getPaint();

    int textSize = Math.round(button.getTextSize());

    int textWidth = Math.round(paint.measureText(getText()));

    Size size = new Size();
    size.setWidth(textWidth + host.getTheme().getPadding());
    size.setHeight(textSize + host.getTheme().getPadding());

    setSize(size);

  }

}
