/*
 * Shows today's date in a sidebar tile: a background image, a weekday line near the top and an
 * HTML-styled date block below it. A runnable on the view's Handler redraws the text every 10
 * seconds while the view is attached; onAttachedToWindow starts it and onDetachedFromWindow
 * removes it. refresh redraws at once, and adjustEffect fades and tints the background from the
 * shared sidebar settings.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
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

public class SideBarCalendar extends AbsoluteLayout{
	
	private Context context;
	private ImageView imgBg;
	private TextView txtDate;
	private TextView txtWeek;
	private Handler handler = new Handler();  
	
	public SideBarCalendar(Context context, LayoutParams lp) {  
        super(context);
        this.context=context;
        setLayoutParams(lp);
        Setting setting = new Setting();
        imgBg=setting.AddImageView(this, R.drawable.calendar, 0, 0,lp.width, lp.height);
        txtWeek=setting.AddTextView(this, "", Setting.Ratio(6), Setting.Ratio(22),Setting.Ratio(56), Setting.Ratio(22));
        txtWeek.setGravity(Gravity.CENTER_HORIZONTAL);
        Setting.Rect rtWeek=Setting.GetRect(txtWeek);
        txtWeek.setTextSize(Setting.RatioFont(11));
        // The date block takes the height left under the weekday line, less a bottom margin of
        // Setting.Ratio(20).
        int dateHeight=lp.height-rtWeek.bottom-Setting.Ratio(20);
        txtDate=setting.AddTextView(this, "", 0, rtWeek.bottom,lp.width, dateHeight);
        txtDate.setGravity(Gravity.TOP);
        txtDate.setTextColor(Color.DKGRAY);
        // This CENTER gravity replaces the TOP gravity set two lines above.
        txtDate.setGravity(Gravity.CENTER);
        txtDate.setTextSize(Setting.RatioFont(13));
        adjustEffect();
	}
	
	/**
	 * Re-posts itself, so one post keeps the loop running until removeCallbacks stops it.
	 */
	private Runnable runnable = new Runnable() {   
        @Override   
        public void run() {   
        	showCalendar();
            handler.postDelayed(this, 10000);
        }   
    };    
    
    /**
     * Last HTML string handed to txtDate.
     */
    private String clockInfo;
	private void showCalendar() {
		String nowClockInfo = "";
		Date d = Calendar.getInstance().getTime();
		// The text is built in three parts joined by <br/>: the formatted date with underscores
		// turned into hyphens, then the day of month enlarged in red, then the weekday name or the
		// Chinese calendar text.
		nowClockInfo += new SimpleDateFormat(Setting.GetText("DateFormat")).format(d).replace("_","-") + "<br/>";
		// Adds a fifth <big> level on screens that are not QVGA, HVGA or SWVGA; the next line
		// always closes five.
		nowClockInfo += (!Setting.IsQVGA && !Setting.IsHVGA && Setting.CurrentScreenRate!=Setting.ScreenRate.SWVGA?"<big>":"");
		nowClockInfo += "<big><big><big><big><font color=red>"+ d.getDate() + "</font></big></big></big></big></big>" + "<br/>";
		nowClockInfo += (Setting.IsNotChinese?Setting.getWeekOfDate(d):ChineseCalendar.toString(Calendar.getInstance()));
		if(nowClockInfo!=clockInfo){
			clockInfo=nowClockInfo;
			txtWeek.setText(Setting.getWeekOfDate(d));
			// Any exception from Html.fromHtml or setText is swallowed, and the previous text
			// stays.
			try{txtDate.setText(Html.fromHtml(clockInfo));}catch(Exception ex){}
		}
		
    }
	
	 @Override   
    protected void onAttachedToWindow() {   
        // A delay of 0 runs the first draw on a later pass of the main loop, not inside the attach
        // call.
        handler.postDelayed(runnable, 0);   
        super.onAttachedToWindow();   
    }

    @Override
    protected void onDetachedFromWindow() {
        // The update stops with the view; onAttachedToWindow starts it again.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }
	 
    //Open the calendar app
	public void onClick(){
		Execute.OpenCalendarApp(context);
	}

	public void refresh() {
		showCalendar();
	}
	
	public void adjustEffect() {
		// With IsAdjustSiderBar off, the background is fully opaque (255) and has no filter. With
		// it on, it uses AppBarAlpha and a MULTIPLY filter in AppBarColor.
		imgBg.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
		
		PorterDuffColorFilter colorFilter=new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgBg.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null); 		
	}
}
