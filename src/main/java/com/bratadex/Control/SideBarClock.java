/*
 * Draws an analog clock in a sidebar tile from stacked image layers that each fill the tile: a
 * skin background, hour, minute and second hands, a pin and a cover. Each hand position is its own
 * drawable, looked up by name at runtime, so the clock moves by swapping images once a second. The
 * skin is stored per widget under "ClockSkin" plus an id taken from the parent CustomWidgetView.
 * That is why reading the id, loading the skin and the first draw happen in onAttachedToWindow and
 * not in the constructor. onClick opens a menu for choosing another skin.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.Launcher.CustomWidgetView;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.util.Date;

public class SideBarClock extends AbsoluteLayout{

	private Context context;
	private String id;
	private ImageView imgBg;
	private ImageView imgHour;
	private ImageView imgMinute;
	private ImageView imgSecond;
	private ImageView imgPin;
	private ImageView imgCover;
	private int imgId;
	private String skin;
	
	public SideBarClock(Context context, LayoutParams lp) {
		super(context);
		this.context=context;
        setLayoutParams(lp);
        Setting setting = new Setting();
        // Layers are added back to front, and later image views draw over earlier ones, so the pin
        // and cover sit above the hands.
        imgBg=setting.AddImageView(this, R.drawable.clearbg, 0, 0,lp.width, lp.height);
        imgHour = setting.AddImageView(this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
        imgMinute = setting.AddImageView(this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
        imgSecond = setting.AddImageView(this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
        imgPin = setting.AddImageView(this, R.drawable.clock_a, 0, 0, lp.width, lp.height);
        imgCover = setting.AddImageView(this, R.drawable.clock_b, 0, 0, lp.width, lp.height);
        adjustEffect();
	}

    @Override   
    protected void onAttachedToWindow() {
		// The parent must be a CustomWidgetView; any other parent makes this cast throw.
		id="_id"+((CustomWidgetView)this.getParent()).id;
    	// initData must run before drawClockPanel, because drawClockPanel reads skin.
    	initData(); 
    	drawClockPanel();
        handler.postDelayed(runnable, 0);   
        super.onAttachedToWindow();   
    }

    @Override
    protected void onDetachedFromWindow() {
    	// The tick stops with the view; onAttachedToWindow starts it again.
    	handler.removeCallbacks(runnable);
    	super.onDetachedFromWindow();
    }
    
    /**
     * Each entry pairs a localized label with a skin name after the colon.
     */
    public void onClick(){
    	Object[] menuArr= new Object[]{ 
		              Setting.GetText("MenuModernStyle")+":ModernStyle",
		              Setting.GetText("MenuCustomStyle")+":CustomStyle",
		              Setting.GetText("MenuBlackStyle")+":BlackStyle",
		              Setting.GetText("MenuFlowerStyle")+":FlowerStyle",
		              Setting.GetText("MenuCartoonStyle")+":CartoonStyle",
		              Setting.GetText("MenuBlueStyle")+":BlueStyle",
		              Setting.GetText("MenuGlassStyle")+":GlassStyle"};
		MenuPanel mp=new MenuPanel(context,menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// Saves the chosen skin under this widget's key so that it is loaded again on the
				// next attach, then redraws the background.
				skin=event.getPara().toString();
				Setting.SetConfig("ClockSkin"+id, skin);
				drawClockPanel();
			}
		});
		// If the launcher or its layout cannot be reached, the exception is swallowed and no menu
		// appears.
		try{Setting.GetLauncher(context).al.addView(mp);}catch(Exception ex){}
    }
	 
	private void initData(){
		skin= Setting.GetConfig("ClockSkin"+id, "CustomStyle");
	}
	
	private void drawClockPanel(){
		Setting.setMenuStatus("ModernStyle,CustomStyle,BlackStyle,FlowerStyle,CartoonStyle,BlueStyle,GlassStyle", skin);
		// Resolves the drawable clock_bg_ plus the lower-cased skin, so "BlueStyle" gives
		// clock_bg_bluestyle; getIdentifier returns 0 when no such drawable exists.
		imgId= this.getResources().getIdentifier("com.bratadex:drawable/clock_bg_"+skin.toLowerCase() , null, null);
		imgBg.setImageResource(imgId);
	}
    
    private Handler handler = new Handler();  
    private Runnable runnable = new Runnable() {   
        @Override   
        public void run() {
        	drawClockPointer();
            handler.postDelayed(this, 1000);  
        }   
    };
	
	private void drawClockPointer(){   
		Date d = new Date();
		int iHour= d.getHours();
		int iMinute=d.getMinutes();
		int iSecond=d.getSeconds();
		// Turns hours 0-23 into 1-12: 13 becomes 1, 0 becomes 12, and 12 stays 12.
		if (iHour > 12) {
			iHour -= 12;
		}
		if(iHour==0){
			iHour=12;
		}
		// The hour hand has five positions per hour, one for every 12 minutes. Minute 37 gives 3,
		// so at 14:37 the drawable is clock_h_23.
		iMinute=iMinute/12;
		
		imgId= this.getResources().getIdentifier("com.bratadex:drawable/clock_h_"+iHour+""+iMinute , null, null);
		imgHour.setImageResource(imgId);
		// The minute and second hands use the raw value 0-59, for example clock_m_7.
		imgId= this.getResources().getIdentifier("com.bratadex:drawable/clock_m_"+d.getMinutes() , null, null);
		imgMinute.setImageResource(imgId);
		imgId= this.getResources().getIdentifier("com.bratadex:drawable/clock_s_"+iSecond , null, null);   
		imgSecond.setImageResource(imgId);
    }

	/**
	 * Empty, because the one-second tick already redraws the hands.
	 */
	public void refresh() {}
	
	public void adjustEffect() {
		// Only the background, pin and cover are faded and tinted; the hand images keep their own
		// colors.
		imgBg.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
		imgCover.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255); 
		imgPin.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255); 
		
		PorterDuffColorFilter colorFilter=new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgBg.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null); 
		imgCover.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null); 
		imgPin.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null); 
	}
}
