/*
 * Takes over TextView drawing while scrolling: onDraw paints the text itself at an x that starts
 * at the right edge and moves left 1.5 px per frame. It schedules the next frame 30 ms later for
 * as long as isScrolling holds.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Single-line TextView that scrolls its own text from right to left, over and over, once SetText
 * is called; stopScroll shows the text still again.
 */
public class ScrollTextView extends TextView
{
	private float step = 0f;// 文字已左移的距离
	private boolean isScrolling = false;

	public ScrollTextView(Context context)
	{
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/** 设置文字并从右边开始滚动 */
	public void SetText(String text)
	{
		setText(text);
		step = 0f;
		isScrolling = true;
		invalidate();
	}

	/** 停止滚动 */
	public void stopScroll()
	{
		isScrolling = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!isScrolling)
		{
			// When stopped, normal TextView drawing applies and no further frames are scheduled.
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		String text = getText().toString();
		float textWidth = paint.measureText(text);
		// Vertically centred baseline.
		float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
		canvas.drawText(text, getWidth() - step, y, paint);
		step += 1.5f;
		// Once the text has left on the left side it comes in again from the right edge.
		if (step > getWidth() + textWidth) step = 0f;
		postInvalidateDelayed(30);
	}
}
