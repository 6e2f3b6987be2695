/*
 * Shows the taskbar clock as a background image with centered white text, refreshed every second
 * by a Handler tick that starts in the constructor and stops on detach. The text format follows
 * the shared TimeFormat setting. A long press builds a MenuPanel of alarm and display options and
 * routes the chosen name to the launcher or to the system date settings. A touch listener records
 * each press's raw screen coordinates into Setting.MouseX and MouseY.
 */
package com.bratadex.Control;

import static com.bratadex.MobileTool.Setting.*;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.ChineseCalendar;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppBarClock extends AbsoluteLayout
{
	private ImageView img;
	private TextView text;
	private String clockInfo;
	/**
	 * Created on the constructing thread, so ticks run on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Advanced once per tick, but only in "Alternate" mode, to choose which of four formats to
	 * show.
	 */
	private int timerCount;
	
	// refreshes the clock text once per second
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			showClock();
			handler.postDelayed(this, 1000);
		}
	};
	
	public AppBarClock(final Context context, LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);

		Setting setting = new Setting();
		img = setting.AddImageView(this, style == SystemStyle.XP ? R.drawable.appmenubar1_xp
				: R.drawable.clearbg, 0, 0, lp.width, lp.height);
		text = setting.AddTextView(this, "", 0, 0, lp.width, lp.height);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setTextSize(RatioFont(16));
		text.setSingleLine();		
		text.bringToFront();
		// A delay of 0 makes the first tick run as soon as the looper is free, before the view is
		// necessarily attached.
		handler.postDelayed(runnable, 0);
		OnLongClickListener mLongLickListener = new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Each entry is a localized label followed by a colon and an item name; nested
				// arrays pair a submenu title with its items, and the click handler compares
				// against those names.
				Object[] menuArr = new Object[]
				{		
					new Object[] // 0
					{
						GetText("MenuClockAlarmSetting") + ":ClockAlarmSetting",
						new Object[] // 1
						{
							GetText("MenuNoClock") + ":NoClock", GetText("MenuHalfClock") + ":HalfClock", GetText("MenuOClock") + "-:OClock",
							GetText("MenuVoiceAlarm") + ":VoiceAlarm",GetText("MenuMusicAlarm") + ":MusicAlarm"
						}
					},
					
					new Object[] // 1
					{
						GetText("MenuCloseShowSetting") + ":CloseShowSetting",
						new Object[] // 1
						{
							GetText("MenuHMS") + ":HMS", GetText("MenuHM") + ":HM", GetText("MenuYMD") + ":YMD",
							GetText("MenuLuner") + ":Luner", GetText("MenuWeek") + ":Week",
							GetText("MenuAlternate") + ":Alternate"
						}
					},
					
					GetText("MenuAlarmHoursSet") + "..:AlarmHoursSet",
					GetText("MenuClockSetting") + "-:ClockSetting", GetText("MenuAddWebRing") + ":AddWebRing",
					GetText("MenuRestoreDefaultRing") + ":RestoreDefaultRing"
				};
				
				try
				{				
					MenuPanel mp = new MenuPanel(context, menuArr);
					mp.setTag("MenuPanel_1");
					mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
					{
						@Override
						public void Operate(EventPool.OperateEvent event)
						{
							String menuName = event.getPara().toString();

							// Alarm modes, alarm sounds and display formats go to the launcher;
							// "ClockSetting" and "AlarmSetting" both open the system date
							// settings, and "TimeAnsy" and "ViewCalendar" do nothing.
							if (menuName.equals("NoClock") || menuName.equals("HalfClock")
									|| menuName.equals("OClock"))
								GetLauncher(context).setAlarmMode(menuName);
							else if (menuName.equals("VoiceAlarm") || menuName.equals("MusicAlarm"))
								GetLauncher(context).setAlarmBeep(menuName);
							else if (menuName.equals("HMS") || menuName.equals("HM")
									|| menuName.equals("YMD") || menuName.equals("Luner")
									|| menuName.equals("Week") || menuName.equals("Alternate"))
								GetLauncher(context).setTimeFormat(menuName);

							else if (menuName.equals("TimeAnsy")
									|| menuName.equals("ViewCalendar"))
								;
							else if (menuName.equals("ClockSetting"))
								Execute.OpenSettingDlg(context, "android.settings.DATE_SETTINGS");
							else if (menuName.equals("AlarmSetting"))
								Execute.OpenSettingDlg(context, "android.settings.DATE_SETTINGS");
							else if (menuName.equals("AddWebRing"))
								GetLauncher(context).AddWebRing();
							else if (menuName.equals("RestoreDefaultRing"))
								RestoreDefaultRing();
							else if (menuName.equals("AlarmHoursSet"))
								GetLauncher(context).AlarmHoursSet();

						}
					});
					
					// The panel is shown by adding it to GetLauncher(context).al; any exception
					// while building or adding it is dropped, and the long click still reports
					// handled.
					GetLauncher(context).al.addView(mp);
				}
				catch (Exception e)
				{
				}
				return true;
			}
		};
		
		setOnLongClickListener(mLongLickListener);							
		setClickable(true);
		OnTouchListener otl = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{				
				// Only ACTION_DOWN is recorded; returning false leaves the event unconsumed, so
				// the long-click handling still runs.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Setting.MouseX=(int) event.getRawX();
					Setting.MouseY=(int) event.getRawY();
				}
				return false;
			}
		};
		setOnTouchListener(otl);
	}

	public ImageView GetImageView()
	{
		return img;
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The tick stops with the view: a taskbar built again has a clock of its own.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
		
	private void showClock()
	{
		String nowClockInfo = "";
		Date now = Calendar.getInstance().getTime();
		if (TimeFormat.equals("HM"))
		{						
			// "HM" output begins with a space, unlike the other time formats.
			nowClockInfo = new SimpleDateFormat(" HH:mm").format(now);
		}
		else if (TimeFormat.equals("YMD"))
		{
			nowClockInfo = new SimpleDateFormat(GetText("DateFormat")).format(now);			
		}
		else if (TimeFormat.equals("Luner"))
		{
			nowClockInfo = ChineseCalendar.toString(Calendar.getInstance());			
		}
		else if (TimeFormat.equals("Week"))
		{
			nowClockInfo = getWeekOfDate(now);			
		}
		else if (TimeFormat.equals("Alternate"))
		{	
			// Resetting to -1 makes the following increment yield 0, so the cycle restarts at the
			// time: for example, 1001 becomes -1, then 0, giving case 0. Ticks then run time,
			// date, lunar date and weekday, one per second.
			if(timerCount>1000)timerCount=-1;
			switch(++timerCount%4)
			{
				case 0 :
					nowClockInfo = new SimpleDateFormat("HH:mm:ss").format(now);
					break;
				case 1:
					nowClockInfo = new SimpleDateFormat(GetText("DateFormat")).format(now);
					break;
				case 2:
					nowClockInfo = ChineseCalendar.toString(Calendar.getInstance());
					break;
				case 3:
					nowClockInfo = getWeekOfDate(now);
					break;
			}
		}
		else
		{
			// Any unmatched value, including "HMS", shows hours, minutes and seconds.
			nowClockInfo = new SimpleDateFormat("HH:mm:ss").format(now);
		} 
		if (nowClockInfo != clockInfo)
		{
			clockInfo = nowClockInfo;
			text.setText(clockInfo);
		}
	}	
}
