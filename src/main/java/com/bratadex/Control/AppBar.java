/*
 * Builds a horizontal taskbar as an absolute layout, placed left to right. The start button comes
 * first, then a split bar and the running-app strip, then a second split bar. Status icons follow,
 * right to left, and then a third split bar and the clock at the right edge. Each status icon's x
 * is taken from the x of the icon placed just before it, so those children must be positioned in
 * that order. Four background strips fill the gaps between the split bars. Alpha and color
 * settings are read from shared Setting fields and pushed to the children through synAdjust, which
 * also runs when the running-app strip reports a change.
 */
package com.bratadex.Control;

import static com.bratadex.MobileTool.Setting.*;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class AppBar extends AbsoluteLayout
{
	private Context context;
	private ImageButtonEx startBtn;
	private BattaryStatus battaryStatus;
	public SignalStatus signalStatus;
	private AudioStatus audioStatus;
	public QQStatus qqStatus;
	public WifiStatus wifiStatus;
	private ImageView splitBar1;
	private ImageView splitBar2;
	private ImageView splitBar3;
	private ImageView barBg;
	private ImageView barBg1;
	private ImageView barBg2;
	private ImageView barBg3;
	private AppBarClock clock;
	private RunningAppBar runningAppBar;
	/**
	 * Pixel widths computed once in the constructor; a hidden status icon gets width 0, so its
	 * slot collapses and the next icon to its left starts at the same x.
	 */
	private int startMenuWidth;
	private int panelWidth;
	private int battaryWidth;
	private int signalWidth;
	private int audioWidth;
	private int qqWidth;
	private int wifiWidth;
	private int clockWidth;
	
	/**
	 * Reapplies the constructor's geometry to the existing children, so it may only be called
	 * after construction. Each status icon reads the x of the icon placed just before it, so
	 * reordering these steps would place icons from stale positions.
	 */
	public void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);	
		
		startBtn.setLayoutParams(new LayoutParams(startMenuWidth,
				AppBarHeight, 0, 0));
		splitBar1.setLayoutParams(new LayoutParams(panelWidth,
				AppBarHeight, startMenuWidth, 0));
		clock.setLayoutParams(new LayoutParams(clockWidth,
				AppBarHeight, ScreenWidth - clockWidth, 0));
		splitBar3.setLayoutParams(new LayoutParams(panelWidth,
				AppBarHeight, ScreenWidth - clockWidth - panelWidth, 0));
		// Example with ScreenWidth 480, clockWidth 102, panelWidth 23 and battaryWidth 38: x = 480
		// - 102 - 23 - 38 = 317, and y centers the square icon vertically in the bar.
		battaryStatus.AdjustPosition(new LayoutParams(battaryWidth,
				battaryWidth, ScreenWidth - clockWidth
						- panelWidth - battaryWidth,
				(AppBarHeight - battaryWidth) / 2));
		wifiStatus.AdjustPosition(new LayoutParams(wifiWidth, wifiWidth,
				((LayoutParams) battaryStatus
						.getLayoutParams()).x
						- wifiWidth,
				(AppBarHeight - wifiWidth) / 2));
		signalStatus.AdjustPosition(new LayoutParams(
				signalWidth, signalWidth,
				((LayoutParams) wifiStatus
						.getLayoutParams()).x
						- signalWidth,
				(AppBarHeight - signalWidth) / 2));
		audioStatus.AdjustPosition(new LayoutParams(audioWidth,
				AppBarHeight,
				((LayoutParams) signalStatus
						.getLayoutParams()).x
						- audioWidth, 0));
		qqStatus.AdjustPosition(new LayoutParams(qqWidth,
				qqWidth,
				((LayoutParams) audioStatus
						.getLayoutParams()).x
						- qqWidth,
				(AppBarHeight - qqWidth) / 2));

		// This split bar gets width 0 unless at least one of battery, signal, audio or QQ is
		// shown; the wifi flag is not part of this test.
		splitBar2.setLayoutParams(new LayoutParams(IsShowBattary
				|| IsShowSignal || IsShowAudio|| IsShowQQ ? panelWidth
				: 0, AppBarHeight,
				((LayoutParams) qqStatus
						.getLayoutParams()).x
						- panelWidth, 0));
		// The running-app strip takes all space between the right edge of the first split bar and
		// the left edge of the second, so it grows when status icons are hidden.
		int runningAppBarWidth = GetRect(splitBar2.getLayoutParams()).left
				- GetRect(splitBar1.getLayoutParams()).right;
		runningAppBar.setLayoutParams(new LayoutParams(runningAppBarWidth,
				AppBarHeight, startMenuWidth + panelWidth, 0));
		runningAppBar.AdjustPosition(runningAppBarWidth);
		Setting.Rect rcSp1 = GetRect(splitBar1);
		Setting.Rect rcSp2 = GetRect(splitBar2);
		Setting.Rect rcSp3 = GetRect(splitBar3);
		// The four background strips cover 0 to splitBar1.left, then the gap up to splitBar2, then
		// the gap up to splitBar3, and finally from splitBar3.right to ScreenWidth.
		barBg.setLayoutParams(new LayoutParams(rcSp1.left,
				AppBarHeight, 0, 0));
		barBg1.setLayoutParams(new LayoutParams(rcSp2.left - rcSp1.right,
				AppBarHeight, rcSp1.right, 0));
		barBg2.setLayoutParams(new LayoutParams(rcSp3.left - rcSp2.right,
				AppBarHeight, rcSp2.right, 0));
		barBg3.setLayoutParams(new LayoutParams(ScreenWidth - rcSp3.right,
				AppBarHeight, rcSp3.right, 0));
	}

	/**
	 * Creates every child in layout order, wires the start button and the running-app listener,
	 * sets the drawing order and applies the saved alpha and color.
	 */
	@SuppressWarnings("deprecation")
	public AppBar(Context mainContext, LayoutParams lp)
	{
		super(mainContext);
		context = mainContext;

		setLayoutParams(lp);

		startMenuWidth = Ratio(66);
		// Vista uses a 23-unit panel, and other styles get no panel; XP then overrides both the
		// start button width and the panel width below.
		panelWidth = style == SystemStyle.Vista ? Ratio(23) : 0;
		clockWidth = Ratio(102);
		battaryWidth = IsShowBattary?Ratio(38):0;
		signalWidth  = IsShowSignal?Ratio(38):0;
		audioWidth   = IsShowAudio?Ratio(28):0;
		qqWidth      = IsShowQQ?Ratio(32):0;
		wifiWidth    = IsShowWifi?Ratio(38):0;
		if (style == SystemStyle.XP)
		{
			startMenuWidth = Ratio(146);
			panelWidth = Ratio(21);
		}

		// Resets shared Setting flags, so building a new taskbar starts with no window open and no
		// message bubble visible.
		IsWndOpened = false;
		IsMessageBubbleVisible = false;
		String startmenu = "startmenu" + SystemFlag;
		// XP in Russian or English uses the "_eng" start button image; other languages and styles
		// use the plain name with SystemFlag appended.
		if ((CurrentLanguage.equals("russian") || CurrentLanguage
				.equals("english"))
				&& style == SystemStyle.XP)
			startmenu = "startmenu_eng" + SystemFlag;
		startBtn = new ImageButtonEx(context, startmenu,
				new LayoutParams(startMenuWidth, AppBarHeight, 0, 0));
		startBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					GetLauncher(context).DisplayStartMenu();
				}
				catch (Exception e)
				{
				}
			}
		});
		addView(startBtn);

		splitBar1 = DrawSplitBar(GetDrawableId(context,"wndpanel"), startMenuWidth, panelWidth);

		clock = new AppBarClock(context, new LayoutParams(clockWidth,
				AppBarHeight, ScreenWidth - clockWidth, 0));
		addView(clock);

		splitBar3 = DrawSplitBar(
				style == SystemStyle.XP ? R.drawable.appbutton_moreapp2_xp : GetDrawableId(context,"wndpanel"),
				ScreenWidth - clockWidth - panelWidth, panelWidth);

		// Status icons are created right to left from the clock's panel, and each icon's
		// constructor parameters read the layout params of the icon added just before it.
		battaryStatus = new BattaryStatus(context,
				new LayoutParams(battaryWidth,
						battaryWidth, ScreenWidth - clockWidth
								- panelWidth - battaryWidth,
						(AppBarHeight - battaryWidth) / 2));
		addView(battaryStatus);

		wifiStatus = new WifiStatus(context,new LayoutParams(wifiWidth, wifiWidth,
				((LayoutParams) battaryStatus
						.getLayoutParams()).x
						- wifiWidth,
				(AppBarHeight - wifiWidth) / 2));
		addView(wifiStatus);
		
		signalStatus = new SignalStatus(context, new LayoutParams(
				signalWidth, signalWidth,
				((LayoutParams) wifiStatus
						.getLayoutParams()).x
						- signalWidth,
				(AppBarHeight - signalWidth) / 2));
		addView(signalStatus);

		audioStatus = new AudioStatus(context, new LayoutParams(audioWidth,
				AppBarHeight,
				((LayoutParams) signalStatus
						.getLayoutParams()).x
						- audioWidth, 0));
		addView(audioStatus);

		qqStatus = new QQStatus(context, new LayoutParams(qqWidth, qqWidth,
				((LayoutParams) audioStatus
						.getLayoutParams()).x
						- qqWidth,
				(AppBarHeight - qqWidth) / 2));
		addView(qqStatus);

		splitBar2 = DrawSplitBar(GetDrawableId(context,"wndpanel"),
				((LayoutParams) qqStatus
						.getLayoutParams()).x
						- panelWidth, IsShowBattary
						|| IsShowSignal || IsShowAudio|| IsShowQQ ? panelWidth
						: 0);
		int runningAppBarWidth = GetRect(splitBar2.getLayoutParams()).left
				- GetRect(splitBar1.getLayoutParams()).right;

		runningAppBar = new RunningAppBar(context, runningAppBarWidth);
		runningAppBar.setLayoutParams(new LayoutParams(runningAppBarWidth,
				AppBarHeight, startMenuWidth + panelWidth, 0));
		// "color" / "colorNNN" changes the tint, any other value is an alpha
		runningAppBar.setOnPositionChangeListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				// For example, "color" gives -1, which SetColor treats as no filter, "color255"
				// gives 255, and "128" becomes the new alpha; each value is saved with SetConfig
				// before synAdjust reapplies it.
				String para = event.getPara().toString();
				if (para.indexOf("color") != -1)
				{
					int color = para.equals("color") ? -1 : parseInt(para.replace("color", ""));
					AppBarColor=color;
					SetConfig("AppBarColor", ""+color);
				}
				else
				{
					AppBarAlpha= parseInt(para);
					SetConfig("AppBarAlpha", ""+AppBarAlpha);
				}
				synAdjust();
			}
		});
		
		addView(runningAppBar);
		
		setClickable(true);
		setFocusable(true);
				
		// The backgrounds are added last but never brought to front, so the bringToFront calls
		// below leave them beneath every other child.
		Setting.Rect rcSp1 = GetRect(splitBar1);
		Setting.Rect rcSp2 = GetRect(splitBar2);
		Setting.Rect rcSp3 = GetRect(splitBar3);

		barBg = DrawBackgrond(0, rcSp1.left);
		barBg1 = DrawBackgrond(rcSp1.right, rcSp2.left - rcSp1.right);
		barBg2 = DrawBackgrond(rcSp2.right, rcSp3.left - rcSp2.right);
		barBg3 = DrawBackgrond(rcSp3.right, ScreenWidth - rcSp3.right);


		// Each bringToFront moves the child to the top, so later calls end up higher; the start
		// button, raised last, is drawn above everything.
		battaryStatus.bringToFront();
		signalStatus.bringToFront();
		audioStatus.bringToFront();
		qqStatus.bringToFront();
		wifiStatus.bringToFront();
		runningAppBar.bringToFront();
		clock.bringToFront();
		splitBar1.bringToFront();
		splitBar2.bringToFront();
		splitBar3.bringToFront();
		startBtn.bringToFront();
		
		// Applies the saved alpha and color once every child exists; SetAlapha and SetColor
		// dereference all of them.
		synAdjust();
	}
		
	/**
	 * Calls Unregister on only the battery and wifi status children.
	 */
	public void Unregister()
	{
		battaryStatus.Unregister();
		wifiStatus.Unregister();
	}
	
	/**
	 * Uses AppBarAlpha only when IsAdjustStatusBar is set, otherwise 255, which is fully opaque;
	 * the start button follows IsAdjustStartButton instead, and status icons are left untouched.
	 */
	public void SetAlapha()
	{
		int alpha = AppBarAlpha;
		barBg.setAlpha(IsAdjustStatusBar?alpha:255);
		barBg1.setAlpha(IsAdjustStatusBar?alpha:255);
		barBg2.setAlpha(IsAdjustStatusBar?alpha:255);
		barBg3.setAlpha(IsAdjustStatusBar?alpha:255);
		splitBar1.setAlpha(IsAdjustStatusBar?alpha:255);
		splitBar2.setAlpha(IsAdjustStatusBar?alpha:255);
		splitBar3.setAlpha(IsAdjustStatusBar?alpha:255);
		clock.GetImageView().setAlpha(IsAdjustStatusBar?alpha:255);
		startBtn.setAlpha(IsAdjustStartButton?alpha:255);
		runningAppBar.setAlpha(IsAdjustStatusBar?alpha:255);
	}
	
	/**
	 * Alpha must be set before color here only by convention; the launcher's own synAdjust is then
	 * called, with any exception from it dropped.
	 */
	public void synAdjust()
	{
		SetAlapha();
		SetColor();
		try
		{
			GetLauncher(context).synAdjust();
		}
		catch (Exception e)
		{		
		}
	}
	
	/**
	 * An AppBarColor of -1 clears every filter, regardless of the adjust flags.
	 */
	public void SetColor()
	{
		int color = AppBarColor;		
		if (color == -1)
		{
			barBg.setColorFilter(null);
			barBg1.setColorFilter(null);
			barBg2.setColorFilter(null);
			barBg3.setColorFilter(null);
			splitBar1.setColorFilter(null);
			splitBar2.setColorFilter(null);
			splitBar3.setColorFilter(null);
			clock.GetImageView().setColorFilter(null);
			startBtn.setColorFilter(null);
			runningAppBar.setColorFilter(null);
		}
		else
		{
			// MULTIPLY multiplies each pixel by the color, so white stays the tint color, black
			// stays black, and the image is tinted rather than replaced.
			PorterDuffColorFilter  colorFilter  = new PorterDuffColorFilter(color,
					PorterDuff.Mode.MULTIPLY);
			barBg.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			barBg1.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			barBg2.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			barBg3.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			splitBar1.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			splitBar2.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			splitBar3.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			runningAppBar.setColorFilter(IsAdjustStatusBar?colorFilter:null);
			clock.GetImageView().setColorFilter(IsAdjustStatusBar?colorFilter:null);
			startBtn.setColorFilter(IsAdjustStartButton?colorFilter:null);
		}
	}

	public void DrawAppBarButton()
	{
		runningAppBar.DrawAppBarButton();		
	}

	public RunningAppBar GetRunningAppBar()
	{
		return runningAppBar;
	}

	/**
	 * The image is stretched with FIT_XY to the full bar height, and the view is added to this
	 * layout before it is returned.
	 */
	private ImageView DrawSplitBar(int resid, int x, int width)
	{
		ImageView splitBar = new ImageView(context);
		splitBar.setLayoutParams(new LayoutParams(width, AppBarHeight, x, 0));
		splitBar.setScaleType(ImageView.ScaleType.FIT_XY);
		splitBar.setImageResource(resid);
		addView(splitBar);
		return splitBar;
	}

	/**
	 * Creates a bar background strip from the "appmenubar" drawable, stretched to x..x+width, and
	 * adds it to this layout.
	 */
	private ImageView DrawBackgrond(int x, int width)
	{
		ImageView barBg = new ImageView(context);
		barBg.setLayoutParams(new LayoutParams(width, AppBarHeight, x, 0));
		barBg.setScaleType(ImageView.ScaleType.FIT_XY);
		barBg.setImageResource(GetDrawableId(context,"appmenubar"));
		addView(barBg);
		return barBg;
	}
}
