/*
 * Holds a text style made of font size, font family and colour, with defaults of size 20 and
 * white; the size is scaled by the current theme when read.
 */
package com.galvorio.ui;

public class TextStyle {
	private float fontSize;
	private String fontFamily;
	private ColorValue colour;

	public TextStyle() {
		fontSize = 20f;
		fontFamily = "HelveticaNeue";
		colour = ColorValue.white();
	}

	public float getScaledFontSize() {
		// The theme scale is read on every call, so 20 at scale 1.5 gives 30.
		return (fontSize * AppHelper.getAppState().getTheme()
				.getScale());
	}
	
	public void setFontSize(float size) {
		fontSize = size;
	}

	public void setColour(ColorValue colour) {
		this.colour = colour;
	}

	public void setFontFamily(String font) {
		fontFamily = font;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public ColorValue getColour() {
		return colour;
	}
}
