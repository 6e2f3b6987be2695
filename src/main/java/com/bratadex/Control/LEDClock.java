/*
 * Shows a clock as six digit images for HH:mm:ss, with two separator images between them, under a
 * one-line caption that rotates between the date, the weekday and a ChineseCalendar string. A
 * Handler runnable calls showClock right away and then once a second, and onDetachedFromWindow
 * removes it. Every digit position is built from widths given by Setting, so the row lines up just
 * below the caption.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.ChineseCalendar;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LEDClock extends AbsoluteLayout {
	
	private TextView text;
	private ImageView imgHour1,imgHour2,imgMinute1,imgMinute2,imgSecond1,imgSecond2;
	/**
	 * res[d] is the image for digit d, so each parsed time character indexes it directly.
	 */
	private int[] res={R.drawable.clock_0,R.drawable.clock_1,
			R.drawable.clock_2,R.drawable.clock_3,R.drawable.clock_4,
			R.drawable.clock_5,R.drawable.clock_6,R.drawable.clock_7,
			R.drawable.clock_8,R.drawable.clock_9};
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			showClock();
			handler.postDelayed(this, 1000);
		}
	};
	
	private int timerCount;
	private String clockInfo;
    public LEDClock(Context context, LayoutParams lp) {
        super(context);  
        this.setLayoutParams(lp); 
        Setting s=new Setting();
        text=s.AddTextView(this, "", 0, 0, lp.width, Setting.int50);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(Setting.RatioFont(17));
        text.setShadowLayer(2, 5, 3, Color.BLACK);        
        TextPaint tp=text.getPaint();
 		tp.setFakeBoldText(true);
 		text.setSingleLine();
 		text.bringToFront();
 		Setting.Rect ctText=Setting.GetRect(text);
        int adjust=Setting.int5;
        int width=Setting.Ratio(7);   
        int digitWidth=Setting.Ratio(26);
        // x advances by digitWidth per digit and by width per separator. With adjust 5, digitWidth
        // 26 and width 7, digits start at 5, 31, 64, 90, 123 and 149, and separators at 57 and
        // 116.
        imgHour1=s.AddImageView(this, res[0], adjust, ctText.bottom, digitWidth, Setting.int60);
        imgHour2=s.AddImageView(this, res[0], adjust+digitWidth,ctText.bottom, digitWidth, Setting.int60);
        s.AddImageView(this, R.drawable.clock_10, adjust+digitWidth*2,ctText.bottom, width, Setting.int60);
        imgMinute1=s.AddImageView(this, res[0], adjust+digitWidth*2+width,ctText.bottom, digitWidth, Setting.int60);
        imgMinute2=s.AddImageView(this, res[0], adjust+digitWidth*3+width,ctText.bottom, digitWidth, Setting.int60);
        s.AddImageView(this, R.drawable.clock_10, adjust+digitWidth*4+width,ctText.bottom, width, Setting.int60);
        imgSecond1=s.AddImageView(this, res[0], adjust+digitWidth*4+width*2,ctText.bottom, digitWidth, Setting.int60);
        imgSecond2=s.AddImageView(this, res[0], adjust+digitWidth*5+width*2,ctText.bottom, digitWidth, Setting.int60);
        
        // A zero delay shows the time on the first pass of the message queue instead of a second
        // later.
        handler.postDelayed(runnable, 0); 
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tick stops when the lock screen goes.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }
    
    private void showClock(){		   
		 String nowClockInfo="";
		 Date nowTime=Calendar.getInstance().getTime();
		 // Values run from 0 to 1001, and then 1001 resets to -1 and becomes 0, which keeps the
		 // counter small.
		 if(timerCount>1000) timerCount=-1;
		 timerCount++;
		 // Tick 0 sets the date, tick 2 the lunar string and tick 4 the weekday. Ticks 1, 3 and 5
		 // leave nowClockInfo empty, so each caption shows for one second and is followed by a
		 // blank second.
		 switch(timerCount%6){
			 case 0:
				 SimpleDateFormat sdf = new SimpleDateFormat(Setting.IsEnglish?"yyyy-MM-dd":"yyyy年MM月dd日");  
		         nowClockInfo=sdf.format(nowTime);            
				 break;	 
			 case 4:
				 nowClockInfo=Setting.getWeekOfDate(nowTime);	
				 break;	
			 case 2:
				 nowClockInfo = ChineseCalendar.toString(Calendar.getInstance());
				 break;
		 }	
		 if(nowClockInfo!=clockInfo){	
			 clockInfo=nowClockInfo;
			 text.setText(clockInfo);
		 }	
		 // HH gives a 24-hour, zero-padded string such as 09:05:07, so characters 0, 1, 3, 4, 6
		 // and 7 are always digits, and 2 and 5 are the colons skipped here.
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");  
        nowClockInfo=sdf.format(nowTime); 
        imgHour1.setImageResource(res[Integer.parseInt(nowClockInfo.substring(0, 1))]);
        imgHour2.setImageResource(res[Integer.parseInt(nowClockInfo.substring(1, 2))]);
        imgMinute1.setImageResource(res[Integer.parseInt(nowClockInfo.substring(3, 4))]);
        imgMinute2.setImageResource(res[Integer.parseInt(nowClockInfo.substring(4, 5))]);
        imgSecond1.setImageResource(res[Integer.parseInt(nowClockInfo.substring(6, 7))]);
        imgSecond2.setImageResource(res[Integer.parseInt(nowClockInfo.substring(7, 8))]);
	}        
}
