/*
 * Holds the look of the UI: colours, image names, text styles by kind, background colours by
 * control kind and state, layout names, and fixed spacing and scale values. The constructor fills
 * in a default set, and setters can replace parts of it. getStyle and getBackground return null
 * for a kind that was never registered. Sizes that depend on the display come from getUnit, which
 * converts five density-independent pixels using the activity's display metrics. That value is
 * computed once and cached in static fields shared by all themes.
 */
package com.galvorio.ui;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.HashMap;

public class Theme {

  /**
   * Shared by every Theme; once set, unitSize is not recomputed, even if the display metrics later
   * change.
   */
  private static boolean sizeComputed;
  private static float unitSize;

  private String containerImage;
  private HashMap backgroundMap;
  private HashMap styleMap;
  private ColorValue primaryColor;
  private ColorValue accentColor;
  private float labelScale;
  private ColorValue labelColor;
  private ColorValue hintColor;
  private ColorValue textFieldColor;
  private ColorValue sliderColor;
  private ColorValue shadowColor;
  private ColorValue textColor;
  private ColorValue captionColor;
  private float captionSpacing;
  private float captionScale;
  private ColorValue selectedColor;
  private KeyValueStore layoutBinding;
  private float buttonSpacing;
  private float buttonSize;
  private ColorValue borderColor;
  private String backgroundImage;
  private String buttonImage;
  private ColorValue errorColor;
  private float labelSize;
  private float dimmerAlpha;
  /**
   * Returned by getScale; nothing in this class changes it from 1.
   */
  private float scale;
  private ColorValue disabledColor;

  public Theme() {

    scale = 1.0f;

    primaryColor = ColorValue.fromFloats(1.0f, 0.5019608f, 0.0f, 1.0f);
    accentColor = ColorValue.fromFloats(1.0f, 0.6431373f, 0.28235295f, 1.0f);
    disabledColor = ColorValue.black();
    shadowColor = ColorValue.gray();
    textColor = accentColor;
    containerImage = "container_banner_orange.png";
    backgroundImage = "background.png";
    borderColor = ColorValue.black();
    buttonImage = "button_orange.png";
    selectedColor = ColorValue.gray();
    captionScale = 1.0f;
    captionSpacing = 0;
    captionColor = accentColor;
    buttonSize = 1.5f;
    buttonSpacing = 0;
    sliderColor = accentColor;
    labelColor = accentColor;
    labelSize = 1.5f;
    textFieldColor = primaryColor;
    hintColor = ColorValue.transparent();
    errorColor = ColorValue.white();
    dimmerAlpha = 1.0f;
    labelScale = 0.5f;

    // Text styles by kind; kinds registered with a bare new TextStyle keep that class's defaults.
    styleMap = new HashMap();
    // BUTTON is the style ButtonControl.init and getTextSize depend on.
    TextStyle button = new TextStyle();
    button.setFontSize(22.5f);
    styleMap.put("BUTTON", button);
    styleMap.put("LABEL", new TextStyle());
    styleMap.put("CAPTION", new TextStyle());

    TextStyle containerTitleInstruction = new TextStyle();
    containerTitleInstruction.setFontSize(14);
    containerTitleInstruction.setColour(ColorValue.fromFloats(0.92156863f, 0.92156863f, 0.92156863f, 1.0f));
    styleMap.put("CONTAINER_TITLE_INSTRUCTION", containerTitleInstruction);

    TextStyle slider = new TextStyle();
    slider.setFontSize(12.0f);
    slider.setColour(ColorValue.fromFloats(0.92156863f, 0.92156863f, 0.92156863f, 1.0f));
    styleMap.put("SLIDER", slider);

    TextStyle textField = new TextStyle();
    textField.setFontSize(16.0f);
    styleMap.put("TEXT_FIELD", textField);

    TextStyle textArea = new TextStyle();
    textArea.setFontSize(16.0f);
    styleMap.put("TEXT_AREA", textArea);

    styleMap.put("TABLE_ROW", new TextStyle());

    TextStyle tableHeader = new TextStyle();
    tableHeader.setColour(ColorValue.fromFloats(1.0f, 0.6431373f, 0.28235295f, 1.0f));
    styleMap.put("TABLE_HEADER", tableHeader);

    styleMap.put("PICKER", new TextStyle());
    styleMap.put("RADIO_SELECTED", new TextStyle());
    styleMap.put("RADIO_UNSELECTED", new TextStyle());


    // Background colours by control kind, with state suffixes such as _DISABLED or _MANDATORY;
    // putBackground adds or replaces entries.
    backgroundMap = new HashMap();
    backgroundMap.put("TEXT_FIELD_BACKGROUND", ColorValue.black());
    backgroundMap.put("TEXT_FIELD_BACKGROUND_EDITING", ColorValue.black());
    backgroundMap.put("TEXT_FIELD_BACKGROUND_DISABLED", ColorValue.gray());
    backgroundMap.put("TEXT_FIELD_BACKGROUND_MANDATORY", ColorValue.red());
    backgroundMap.put("TEXT_AREA_BACKGROUND", ColorValue.black());
    backgroundMap.put("TEXT_AREA_BACKGROUND_EDITING", ColorValue.black());
    backgroundMap.put("TEXT_AREA_BACKGROUND_DISABLED", ColorValue.gray());
    backgroundMap.put("TEXT_AREA_BACKGROUND_MANDATORY", ColorValue.red());
    backgroundMap.put("DATE_PICKER_BACKGROUND", ColorValue.black());
    backgroundMap.put("DATE_PICKER_BACKGROUND_DISABLED", ColorValue.gray());
    backgroundMap.put("DATE_PICKER_BACKGROUND_MANDATORY", ColorValue.red());
    backgroundMap.put("DATE_PICKER_PICKER_BACKGROUND", ColorValue.lightGray());
    backgroundMap.put("SELECT_BACKGROUND", ColorValue.black());
    backgroundMap.put("SELECT_BACKGROUND_DISABLED", ColorValue.gray());
    backgroundMap.put("SELECT_BACKGROUND_MANDATORY", ColorValue.red());
    backgroundMap.put("IMAGE_PICKER_BACKGROUND", ColorValue.lightGray());
    backgroundMap.put("CONTROL_CONTAINER_TABLE_BORDER", ColorValue.transparent());
    backgroundMap.put("MESSAGE_BOX_TITLE", ColorValue.orange());

    layoutBinding = new KeyValueStore();
    // This uses the same argument order as bindLayout(layoutKey, name), which passes the name
    // first, so it binds LEFT to the CAPTION_POSITION key.
    layoutBinding.putByValue("LEFT", "CAPTION_POSITION");

  }

  /**
   * The activity must exist on the first call. Example: at a display density of 2.0, five dp gives
   * 10 px, which makes getPadding 40 px.
   */
  public static float getUnit() {

    if(!sizeComputed) {

      unitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, AppHelper.getActivity().getResources().getDisplayMetrics());
      sizeComputed = true;

    }

    return unitSize;

  }

  public String getContainerImageName() {

    return containerImage;

  }

  public ColorValue getHintColor() {

    return hintColor;

  }

  public float getCaptionSpacing() {

    return captionSpacing;

  }

  public ColorValue getErrorColor() {

    return errorColor;

  }

  public float getCaptionScale() {

    return captionScale;

  }

  public ColorValue getSelectedColor() {

    return selectedColor;

  }

  /**
   * Height is the TEXT_AREA scaled font size, taken as dp and converted to pixels, multiplied by
   * the row count; width is always 0. Example: a scaled size of 16 at density 2 with 3 rows gives
   * 96 px.
   */
  public Size getRowSize(final int rows) {

    float height = 0;
    Resources resources = AppHelper.getActivity().getResources();
    TextStyle style = getStyle("TEXT_AREA");
    float fontSize = style.getScaledFontSize();
    height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, resources.getDisplayMetrics());
    height = height * rows;
    return new Size(0, height);

  }

  public float getDimmerAlpha() {

    return dimmerAlpha;

  }

  public float getLabelScaleRatio() {

    return labelScale;

  }

  public float getScale() {

    return scale;

  }

  /**
   * Returns what the layout binding holds for the kind, which is LEFT for CAPTION_POSITION by
   * default.
   */
  public String getLayoutName(final String kind) {

    return layoutBinding.get(kind);

  }

  public float getBorderRadius() {

    return 8.0f;

  }

  public void bindLayout(final String layoutKey, final String name) {

    layoutBinding.putByValue(name, layoutKey);

  }

  public float getSliderScale() {

    return 0.75f;

  }

  public void setCaptionScale(float value) {

    captionScale = value;

  }

  public void setTextColor(final ColorValue value) {

    textFieldColor = value;

  }

  public ColorValue getNoColor() {

    return ColorValue.gray();

  }

  public ColorValue getBorderColor() {

    return borderColor;

  }

  /**
   * Takes the colour first and the kind second, the reverse of the map's key and value order.
   */
  public void putBackground(final ColorValue color, final String kind) {

    backgroundMap.put(kind, color);

  }

  public ColorValue getBackground(final String kind) {

    return (ColorValue)backgroundMap.get(kind);

  }

  public ColorValue getShadowColor() {

    return shadowColor;

  }

  public ColorValue getTextColor() {

    return textColor;

  }

  public void setForegroundColor(final ColorValue value) {

    textColor = value;

  }

  public ColorValue getPrimaryColor() {

    return accentColor;

  }

  public void setLabelColor(final ColorValue color) {

    labelColor = color;

  }

  public ColorValue getFieldColor() {

    return borderColor;

  }

  public float getBackdropAlpha() {

    return 0.5f;

  }

  public TextStyle getStyle(final String kind) {

    return (TextStyle)styleMap.get(kind);

  }

  public ColorValue getDisabledColor() {

    return ColorValue.gray();

  }

  public void setDisabledColor(final ColorValue value) {

    disabledColor = value;

  }

  public float getButtonCornerRadius() {

    return 8.0f;

  }

  /**
   * Example: on a screen 1080 px wide, the dialog width is 810 px, while the height depends only
   * on the width ratio.
   */
  public Size getDialogSize() {

    Size result = new Size();
    result.setWidth(AppHelper.getScreenSize().width * 0.75f);
    result.setHeight(216.0f * AppHelper.getWidthRatio());
    return result;

  }

  public void setButtonImage(final String name) {

    buttonImage = name;

  }

  public void setShadowColor(ColorValue color) {

    shadowColor = color;

  }

  public float getGap() {

    return 8.0f;

  }

  public float getAlpha() {

    return 0.2f;

  }

  /**
   * Four units, which is twenty dp.
   */
  public float getPadding() {

    return Theme.getUnit() * 4.0f;

  }

  /**
   * Builds a temporary ButtonControl, so a host and activity must already be available. fitToText
   * makes the button's height the BUTTON text size plus the padding, and that height is used for
   * both sides of the square result.
   */
  public Size getTextSize() {

    Size result = null;

    // Measure a single-character button to get the height of one text line
    ButtonControl button = new ButtonControl();
    button.setText("X");

    result = button.getSize();
    float size = result.height;
    result = new Size(size, size);

    return result;

  }

  public void setBackgroundImage(final String s) {

    backgroundImage = s;

  }

  public void setSelectedColor(ColorValue color) {

    selectedColor = color;

  }

  public void setContainerImageName(final String name) {

    containerImage = name;

  }

  public String getButtonImageName() {

    return buttonImage;

  }

  public ColorValue getButtonBorder() {

    return textFieldColor;

  }

  /**
   * One line of TEXT_FIELD text in pixels, plus one unit above and one below; the width is 0.
   */
  public Size getFieldSize() {

    float pxSize = ValueUtils.dpToPx(getStyle("TEXT_FIELD").getScaledFontSize());
    return new Size(0, pxSize + 2 * Theme.getUnit());

  }

  public int getColumns() {

    return 6;

  }

  public String getBackgroundImage() {

    return backgroundImage;

  }

  /**
   * False: a new text field leaves the soft keyboard alone and a new text area starts read-only
   * until setEditable(true).
   */
  public boolean isEditable() {

    return false;

  }

  /**
   * A validator with no rules, for a field that has none of its own.
   */
  public FieldValidator getFieldValidator() {

    return new FieldValidator();

  }

  /**
   * Seconds a dialog takes to grow in, as long as the last step of a shake animation.
   */
  public float getAnimationDuration() {

    return 0.3f;

  }

}
