/*
 * Draws one tab from three image pieces: left and right caps Setting.int10 wide and a middle that
 * fills the rest. A centred white title sits on top. The tab also keeps the name of the window it
 * stands for. SetPressed swaps the pieces between the normal and pressed sets, and AdjustPosition
 * lays out all four children again for a new size.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class TabButton extends AbsoluteLayout
{
	private ImageView imgLeft = null;
	private ImageView imgMid = null;
	private ImageView imgRight = null;
	private TextView btnText = null;
	/**
	 * Public so TabPage can read it and pass it to its listener when this tab is selected.
	 */
	public String wndName; // 窗口名
	
	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		Setting.Rect rcWnd = Setting.GetRect(lp);
		imgLeft.setLayoutParams(Setting.CreateLayoutParams(0, 0, Setting.int10, lp.height));
		// Middle width is the total minus both caps. With width 100 and caps of 10 the middle is
		// 80 wide at x 10, and the right cap sits at x 90.
		imgMid.setLayoutParams(Setting.CreateLayoutParams(Setting.int10, 0, rcWnd.width - (Setting.int10 * 2), lp.height));
		imgRight.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Setting.int10, 0, Setting.int10, lp.height));
		// The title spans the whole button, so Gravity.CENTER centres it across the caps as well.
		btnText.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	/** 构造函数 */
	public TabButton(Context context, String img, String title, String wndName, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		Setting mst = new Setting();
		Setting.Rect rcWnd = Setting.GetRect(lp);
		this.wndName = wndName;
		
		// imgLeft
		imgLeft = mst.AddImageView(this, R.drawable.tab_normal_left, 0, 0, Setting.int10, lp.height);
		
		// imgMid
		imgMid = mst.AddImageView(this, R.drawable.tab_normal_middle, Setting.int10, 0, rcWnd.width - (Setting.int10 * 2), lp.height);
		
		// imgRight
		imgRight = mst.AddImageView(this, R.drawable.tab_normal_right, rcWnd.width - Setting.int10, 0, Setting.int10, lp.height);
		
		// button
		btnText = mst.AddTextView(this, title, 0, 0, lp.width, lp.height);
		btnText.setTextSize(Setting.RatioFont(14));
		btnText.setSingleLine();
		btnText.setGravity(Gravity.CENTER);
		btnText.setTextColor(Color.WHITE);
	}
	
	/** 设置选中状态 */
	public void SetPressed(boolean status)
	{
		// Drawable names are built at runtime, for example tab_pressed_left, so these lookups
		// depend on the tab_normal_* and tab_pressed_* resources keeping exactly these names.
		imgLeft.setImageResource(Setting.GetDrawableId("tab_" + (status ? "pressed" : "normal") + "_left"));
		imgMid.setImageResource(Setting.GetDrawableId("tab_" + (status ? "pressed" : "normal") + "_middle"));
		imgRight.setImageResource(Setting.GetDrawableId("tab_" + (status ? "pressed" : "normal") + "_right"));
		// Selected tabs use dark grey text instead of white.
		btnText.setTextColor(status ? Color.DKGRAY : Color.WHITE);
	}
}
