/*
 * Shows mobile signal strength as one of five bar images or an empty-signal image. A
 * PhoneStateListener registered with TelephonyManager receives strength changes, turns them into a
 * level 0-4 through getGsmlevel and sets the matching drawable; the registration is cancelled on
 * detach. RefreshWnd shows the empty image when the network type is unknown and otherwise
 * registers the listener again. A long press opens the wireless settings screen.
 */
package com.bratadex.Control;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class SignalStatus extends AbsoluteLayout{
	
	private ImageView signalImg;
	private ImageView bgImg;
	private MyPhoneStateListener MyListener;
	private TelephonyManager Tel;
	private int signalStrengthValue;
	
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		// Both images stretch over the whole new bounds.
		signalImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	public SignalStatus(Context context, LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
        Setting setting = new Setting();
        signalImg=setting.AddImageView(this, R.drawable.stat_sys_signal_null, 0, 0,lp.width, lp.height);
        // bgImg is added after signalImg, so it draws on top of it.
        bgImg=setting.AddImageView(this, R.drawable.clearbg, 0, 0,lp.width, lp.height);
		
		MyListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		RefreshWnd();
		
		this.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Execute.OpenSettingDlg(context, Settings.ACTION_WIRELESS_SETTINGS);
				return true;
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The listener goes with the view: a taskbar built again registers one of its own.
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
		super.onDetachedFromWindow();
	}
	
	public void RefreshWnd(){
		try{
			if (Tel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) { //网络类型未知
				// 99 is not a level from 0 to 4, so setSignalImage falls through to the
				// empty-signal image.
				setSignalImage(99);
			} else {
				//注册
				Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}catch(Exception ex){}
	}
	
	private class MyPhoneStateListener extends PhoneStateListener
	{
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);
			// While IsShowSignal is off, updates are ignored and the image stays as it is.
			if(Setting.IsShowSignal){
				// getGsmSignalStrength reports ASU from 0 to 31, or 99 when unknown.
				signalStrengthValue = signalStrength.getGsmSignalStrength();
				// Readings from 1 to 98 are used as ASU directly. A GSM reading outside that range
				// becomes 2 * asu - 113, unless it is 99. A GSM reading of 0 therefore becomes
				// -113, which getGsmlevel maps to -1.
				if(signalStrengthValue<=0 || signalStrengthValue>=99){
					if (signalStrength.isGsm()) {
						if (signalStrength.getGsmSignalStrength() != 99)
							signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
						else
							signalStrengthValue = signalStrength.getGsmSignalStrength();
					} else {
						// Non-GSM readings take the CDMA dBm instead: -85 dBm gives (-85 + 113) /
						// 2 = 14, which is level 4.
						signalStrengthValue = (signalStrength.getCdmaDbm() + 113) / 2;
					}
				}
				setSignalImage(getGsmlevel(signalStrengthValue));
			}
		}
	}
	
	/**
	 * Maps ASU to bars: 0 gives 0, 1-4 gives 1, 5-7 gives 2, 8-11 gives 3 and 12-98 gives 4.
	 * Negative values and 99 or more give -1.
	 */
	private int getGsmlevel(int asu) { 
    	int level;
    	if (asu == 0) { 
    		level = 0;
    	} else if (asu >= 12 && asu < 99) { 
    		level = 4;
    	} else if (asu >= 8 && asu < 12) { 
    		level = 3; 
    	} else if (asu >= 5 && asu < 8) { 
    		level = 2; 
    	} else if (asu >= 1 && asu < 5) { 
    		level = 1; 
    		} else { 
    		level = -1;
    	} 
    	return level; 
	} 
	
	/**
	 * Levels 0-4 select the matching drawable; any other value, such as -1 or 99, shows the
	 * empty-signal image.
	 */
	private void setSignalImage(int level) {
		if(level==0){
			signalImg.setImageResource(R.drawable.stat_sys_signal_0);
		}else if(level==4){ 
			signalImg.setImageResource(R.drawable.stat_sys_signal_4);
		}else if(level==3){
			signalImg.setImageResource(R.drawable.stat_sys_signal_3);
		}else if(level==2){
			signalImg.setImageResource(R.drawable.stat_sys_signal_2);
		}else if(level==1){
			signalImg.setImageResource(R.drawable.stat_sys_signal_1);
		}else{
			signalImg.setImageResource(R.drawable.stat_sys_signal_null);
		}
	}
}
