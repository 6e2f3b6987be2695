/*
 * Holds the colour, size and style flags used to draw a desktop title; every field is public and
 * can be changed after construction.
 */
package com.bratadex.MobileTool;

/**
 * Text style of a desktop icon title.
 */
public class ButtonStyle {
	public int fontColor;
	public int fontSize;
	public boolean isBold;
	public boolean isItalic;
	public boolean isShadow;
	public boolean isUnderline;

	// The desktop style the user set (Setting.DeskText*).
	public ButtonStyle() {
		// The values are copied from Setting when the object is made, so later changes to the
		// Setting.DeskText fields do not reach it.
		this("", Setting.DeskTextColor, Setting.DeskTextSize, Setting.DeskTextBold,
				Setting.DeskTextItalic, Setting.DeskTextShadow, Setting.DeskTextUnderLine);
	}

	// fontName is accepted for the caller's sake; titles draw in the default face.
	public ButtonStyle(String fontName, int fontColor, int fontSize, boolean isBold,
			boolean isItalic, boolean isShadow, boolean isUnderline) {
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.isShadow = isShadow;
		this.isUnderline = isUnderline;
	}
}
