/*
 * A text view preset to black text, at a size scaled from 14 through Setting.RatioFont.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		this.setTextColor(Color.BLACK);
		this.setTextSize(Setting.RatioFont(14));
	}

}
