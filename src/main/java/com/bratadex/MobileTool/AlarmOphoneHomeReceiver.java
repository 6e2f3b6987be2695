/*
 * Brings the Launcher activity back to the front whenever Setting.GetTopApp reports the package
 * oms.home as the top app.
 */
package com.bratadex.MobileTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratadex.Launcher.Launcher;

/**
 * Fired every second on OPhone devices (Setting.AlarmOphoneHome): when the system's own home
 * (oms.home) has come to the front, the Launcher is brought back as the home screen.
 */
public class AlarmOphoneHomeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Setting.GetTopApp().equals("oms.home")) {
			Intent home = new Intent(context, Launcher.class);
			// A receiver's context is not an activity, so starting one from here needs the
			// new-task flag.
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(home);
		}
	}
}
