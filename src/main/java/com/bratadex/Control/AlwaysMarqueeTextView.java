/*
 * Turns a TextView into a one-line label that scrolls overflowing text endlessly, without needing
 * input focus.
 */
package com.bratadex.Control;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Single-line TextView whose text marquees without having focus: it reports itself focused, which
 * is what TextView checks before it starts the marquee.
 */
public class AlwaysMarqueeTextView extends TextView
{
	public AlwaysMarqueeTextView(Context context)
	{
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused()
	{
		// Every caller that asks, not only the marquee, sees this view as focused.
		return true;
	}
}
