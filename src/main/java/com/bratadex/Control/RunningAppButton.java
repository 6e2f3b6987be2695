/*
 * Builds one taskbar entry in two ways, which differ only in where the icon, title and btnClass
 * come from. Both then go through DrawButton, which lays out the icon and the marquee title and
 * installs a touch listener. That listener records the press point in Setting.MouseX and MouseY
 * and highlights the icon while it is pressed. Click handling is left to listeners set elsewhere.
 */
package com.bratadex.Control;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

/**
 * Taskbar button, Setting.Ratio(70) wide and as high as the bar: an icon and a marquee title. For
 * a recent task btnClass is the task's package name; for an open window it is the window name
 * that Launcher.ShowWindow and CloseWindow take.
 */
public class RunningAppButton extends LinearLayout
{
	public String btnClass;
	private ImageView mImage;
	private AlwaysMarqueeTextView mText;

	/** 最近任务按钮：图标和名称取自任务所属的应用 (isApp is true) */
	public RunningAppButton(Context context, ActivityManager.RecentTaskInfo recentInfo, boolean isApp)
	{
		super(context);
		// getComponent() must be non-null here; a recent task whose base intent has no component
		// would throw.
		btnClass = recentInfo.baseIntent.getComponent().getPackageName();
		// Resolved the same way RunningAppBar starts the task; Setting.GetRecentTask already drops
		// tasks that do not resolve.
		Intent intent = new Intent(recentInfo.baseIntent);
		if (recentInfo.origActivity != null)
			intent.setComponent(recentInfo.origActivity);
		ResolveInfo resolveInfo = Setting.pm.resolveActivity(intent, 0);
		DrawButton(context, resolveInfo.loadIcon(Setting.pm), resolveInfo.loadLabel(Setting.pm).toString());
	}

	/**
	 * 窗口按钮 (isApp is false): wnd is "<windowName>|<title>|<title>", the window's tag plus "|"
	 * and its title.
	 */
	public RunningAppButton(Context context, String wnd, boolean isApp)
	{
		super(context);
		// Example: "w1|Notes|Notes" gives btnClass "w1" and title "Notes". The title is whatever
		// follows the last '|', so a title that contains '|' keeps only its last part.
		btnClass = wnd.split("\\|")[0];
		String title = wnd.substring(wnd.lastIndexOf("|") + 1);
		DrawButton(context, context.getResources().getDrawable(R.drawable.windowsbutton_icon), title);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void DrawButton(Context context, Drawable icon, String title)
	{
		setLayoutParams(new LinearLayout.LayoutParams(Setting.Ratio(70), Setting.AppBarHeight));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.clearbg);

		mImage = new ImageView(context);
		mImage.setImageDrawable(icon);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImage.setPadding(Setting.Ratio(2), 0, Setting.Ratio(2), 0);
		// The icon box is 28 by 28 scaled units, with two units of side padding inside it.
		addView(mImage, new LinearLayout.LayoutParams(Setting.Ratio(28), Setting.Ratio(28)));

		// Added after the icon, so the title sits to the icon's right in this horizontal row.
		mText = new Setting().AddAlwaysMarqueeTextView(this, title, 0, 0, 0, 0);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(Setting.RatioFont(11));

		setClickable(true);
		setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// Menus opened by a long press are placed at this point.
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					// The highlight goes on the icon only, not the whole button, and is removed on
					// release or cancel.
					mImage.setBackgroundResource(R.drawable.desktop_btnbg);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mImage.setBackgroundResource(0);
					break;
				}
				// False lets the click and long-click listeners run.
				return false;
			}
		});
	}

	/** 0–255 on the image only */
	public void setAlpha(int alpha)
	{
		mImage.setAlpha(alpha);
	}

	public void setColorFilter(PorterDuffColorFilter colorFilter)
	{
		// Tints only the icon; the title keeps its white text.
		mImage.setColorFilter(colorFilter);
	}
}
