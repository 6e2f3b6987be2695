/*
 * Shows the battery level as a status icon with a percentage drawn over it, both filling the view.
 * The constructor registers a receiver for ACTION_BATTERY_CHANGED on the given context, and
 * Unregister removes it. Updates happen only while Setting.IsShowBattary is true. A long press
 * opens the system settings screen.
 */
package com.bratadex.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class BattaryStatus extends AbsoluteLayout 
{
	private Context context;
	
	/**
	 * Both children are stretched to the new size at the origin, so the text stays centred on the
	 * icon.
	 */
	public void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);
		battaryImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		txtPercent.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}
	
	public BattaryStatus(final Context context,LayoutParams lp)
	{
		super(context);
		
		this.context=context;
		this.setLayoutParams(lp);
		Setting st=new Setting();
		battaryImg=st.AddImageView(this, R.drawable.stat_sys_battery_unknown, 0, 0, lp.width, lp.height);
		txtPercent=st.AddTextView(this, "0", 0, 0, lp.width, lp.height);
		txtPercent.setGravity(Gravity.CENTER);
		txtPercent.setTextColor(Color.YELLOW);
		txtPercent.setTextSize(Setting.RatioFont(9));

        // The receiver field is already set here because field initializers run before the
        // constructor body. ACTION_BATTERY_CHANGED is sticky, so the current state is delivered
        // right after registering.
        this.context.registerReceiver(this.mBatteryInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
		this.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Execute.OpenSettingDlg(context,"android.settings.SETTINGS");
				return true;
			}
		});
	}
	
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// While the flag is false, broadcasts are ignored and the last icon and text stay.
        	if (Setting.IsShowBattary)
        	{
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int status = intent.getIntExtra("status", 0);
                // Integer percentage from the extras: level 37 on scale 50 gives 74. Missing
                // extras fall back to level 0 on scale 100.
                int percent = level*100/scale;
                
                txtPercent.setText(""+percent);
                // Buckets are below 10, 10 to 19, 20 to 39, 40 to 59, 60 to 79 and 80 to 99, each
                // with a charging icon; exactly 100 uses the same full icon either way, and a
                // value above 100 leaves the image unchanged.
                if (status==BatteryManager.BATTERY_STATUS_CHARGING)
                {
                	if (percent<10)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_0_charge);
                	else if (percent>=10&&percent<20)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_10_charge);
                	else if (percent>=20&&percent<40)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_20_charge);
                	else if (percent>=40&&percent<60)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_40_charge);
                	else if (percent>=60&&percent<80)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_60_charge);
                	else if (percent>=80&&percent<100)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_80_charge);
                	else if (percent==100)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_100);                	
                }
                else
                {                	
                	// Any status other than charging uses the plain icons with the same buckets.
                	if (percent<10)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_0);
                	else if (percent>=10&&percent<20)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_10);
                	else if (percent>=20&&percent<40)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_20);
                	else if (percent>=40&&percent<60)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_40);
                	else if (percent>=60&&percent<80)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_60);
                	else if (percent>=80&&percent<100)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_80);
                	else if (percent==100)
                		battaryImg.setImageResource(R.drawable.stat_sys_battery_100);
                }
            }
        	}
        }
    };
	
    /**
     * Assigned in the constructor before the receiver is registered, so onReceive never sees them
     * null.
     */
    private ImageView battaryImg;
    private TextView txtPercent;
    
	/**
	 * Exceptions, such as unregistering twice, are ignored, so calling it more than once is
	 * harmless.
	 */
	public void Unregister()
	{
		try
		{
			this.context.unregisterReceiver(this.mBatteryInfoReceiver);
		}catch(Exception e){}
	}
}
