/*
 * Shows a Wi-Fi signal icon for the current connection. It refreshes on every RSSI-change
 * broadcast and every 10 seconds through a Handler runnable that reposts itself, and a long press
 * opens the system Wi-Fi settings. RefreshWnd reads the connection info, turns its RSSI into one
 * of five levels, and picks the matching image, or the no-signal image when there is no BSSID. The
 * constructor starts both the receiver and the timer, and Unregister stops both.
 */
package com.bratadex.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class WifiStatus extends AbsoluteLayout
{
	private ImageView signalImg;
	/**
	 * Added after signalImg, so it is drawn on top of it; both cover the whole view.
	 */
	private ImageView bgImg;
	private WifiManager wifiManager = null; // Wi-Fi管理
	private WifiInfo info;
	/**
	 * Bound to the looper of the thread that constructs the view, which is where the timed
	 * refreshes run.
	 */
	private Handler handler = new Handler();
	private Context context;
	
	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		// 信号
		signalImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		// 背景
		bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}
	
	/** 构造函数 */
	public WifiStatus(final Context context, AbsoluteLayout.LayoutParams lp)
	{  
		super(context);
		this.context = context;
		
		setLayoutParams(lp);
		Setting mst = new Setting();
		// 信号
		signalImg = mst.AddImageView(this, R.drawable.wifi1, 0, 0, lp.width, lp.height);
		// 背景
		bgImg = mst.AddImageView(this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
		
		// 获取Wi-Fi管理
		try
		{
			// If this fails, wifiManager may stay null, and RefreshWnd then returns at once.
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// 信号广播
			context.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		}
		catch(Exception ex) {}
		
		// 刷新界面
		RefreshWnd();
		
		// 长按无线设置
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Execute.OpenSettingDlg(context, Settings.ACTION_WIFI_SETTINGS);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		
		// 每隔10秒钟刷新一次指示图标
		handler.postDelayed(runnable, 0);
	}
	
	private Runnable runnable = new Runnable() {
        public void run() {
        	RefreshWnd();
        	// Reposting itself forms the 10-second loop; only removeCallbacks in Unregister ends
        	// it.
        	handler.postDelayed(this, 10 * 1000); // 每隔10秒钟刷新一次指示图标
        }
    };
    
    /** 刷新界面 */
    public void RefreshWnd()
    {
    	// 检测是否开启Wi-Fi
    	if (!Setting.IsShowWifi || wifiManager == null)
    		return;
    	
    	try
    	{
	    	// 获取当前接入点连接信息
	    	info = wifiManager.getConnectionInfo();  
	    	// A null BSSID means no access point, shown as level -1.
	    	if (info.getBSSID() != null)
	    	{
	    		// 获得信号强度值
	            int strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
	            // 设置图像
	            setSignalImage(strength);
	    	}
	    	else setSignalImage(-1);
    	}
    	catch(Exception ex) {}
    }
    
    // 不断监听WIFI信号变化
    public BroadcastReceiver rssiReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refreshes on every RSSI broadcast, between the timer's ticks.
			RefreshWnd();
		}
	};
    
	// 根据WIFI信号设置图片
	private void setSignalImage(int level)
	{
		// Levels 0 to 4 map to wifi1 through wifi5; any other value, including -1, shows wifinull.
		if(level == 0)
			signalImg.setImageResource(R.drawable.wifi1);
		else if(level == 1)
			signalImg.setImageResource(R.drawable.wifi2);
		else if(level == 2)
			signalImg.setImageResource(R.drawable.wifi3);
		else if(level == 3)
			signalImg.setImageResource(R.drawable.wifi4);
		else if(level == 4)
			signalImg.setImageResource(R.drawable.wifi5);
		else
			signalImg.setImageResource(R.drawable.wifinull);
	}
	
	/** 反注册 */
	public void Unregister()
	{
		// Unregistering a receiver that was never registered throws; the catch ignores that, so
		// the timer is still stopped.
		try { context.unregisterReceiver(rssiReceiver); }
		catch(Exception ex) {}
		// 停止定时刷新
		handler.removeCallbacks(runnable);
	}
}
