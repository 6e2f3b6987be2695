/*
 * Draws a push button whose width follows its title. The given layout params are widened to the
 * measured title width plus Ratio(40), and the button holds an optional three-piece background, a
 * Ratio(16) icon and a white single-line title. Without the background the title is underlined.
 * While touched, the button gets 2-pixel padding and red text, and the raw touch point is stored
 * in Setting.MouseX and Setting.MouseY.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class WindowButton extends AbsoluteLayout
{
	private TextView txtBtn;
	
	/** 构造函数 */
	public WindowButton(Context context, int iconId, String buttonTitle, boolean showBack, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		DrawButton(iconId, buttonTitle, lp, showBack);
	}
	
	public WindowButton(Context context, int iconId, String buttonTitle, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		// This form always draws the background.
		DrawButton(iconId, buttonTitle, lp, true);
	}

	/** 画按钮 */
	private void DrawButton(int iconId, String buttonTitle, AbsoluteLayout.LayoutParams lp, boolean showBack)
	{
		Setting mst = new Setting();
		
		int textWidth = Setting.GetTextViewWidth(buttonTitle, 13.0F);
		int height = Setting.Ratio(52);
		// The caller's lp object is changed in place. A title 60 wide with Ratio(40) equal to 40
		// gives width 100 and a middle background piece 80 wide.
		lp.width = textWidth + Setting.Ratio(40);
		setLayoutParams(lp);
		setPadding(0, 0, 0, 0);
		
		if (showBack)
		{
			// 背景
			mst.AddImageView(this, R.drawable.button_bgleft, 0, 0, Setting.Ratio(10), height);
			mst.AddImageView(this, R.drawable.button_bgmiddle, Setting.Ratio(10), 0, lp.width - (Setting.Ratio(10) * 2), height);
			mst.AddImageView(this, R.drawable.button_bgright, lp.width - Setting.Ratio(10), 0, Setting.Ratio(10), height);
		}
		// Icon
		mst.AddImageView(this, iconId, Setting.Ratio(8), (height - Setting.int6 - Setting.Ratio(16)) / 2, Setting.Ratio(16), Setting.Ratio(16));
		// 标题
		txtBtn = mst.AddTextView(this, buttonTitle, Setting.Ratio(26), 0, lp.width - Setting.Ratio(40), height - Setting.int6);
		txtBtn.setTextColor(Color.WHITE);
		txtBtn.setTextSize(Setting.RatioFont(13));
		txtBtn.setGravity(Gravity.CENTER_VERTICAL);
		txtBtn.setSingleLine();
		if (!showBack)
			txtBtn.setText(Html.fromHtml("<u>" + buttonTitle + "</u>"));
		setClickable(true);
		setFocusable(true);
		setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					
					// A 2-pixel padding and red text show the pressed state, and both are restored
					// on UP or CANCEL.
					view.setPadding(2, 2, 2, 2);
					txtBtn.setTextColor(Color.RED);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view.setPadding(0, 0, 0, 0);
					txtBtn.setTextColor(Color.WHITE);
					break;
				}
				// false leaves click handling to the view itself, as in StartmenuButton.
				return false;
			}
		});
	}
}
