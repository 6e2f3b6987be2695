/*
 * Decides on each alarm whether to chime and which sound to play, using the clock settings held in
 * Setting. It always ends by asking Setting to schedule the next alarm.
 */
package com.bratadex.MobileTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Fired at the half or whole hour that Setting.UpdateAlarmClock set. Chimes as the clock menu
 * says, then sets the next one.
 * AlarmMode: NoClock = silent, OClock = whole hours, HalfClock = whole and half hours; only
 * hours listed in AlarmHours (",08,09,...,") chime. AlarmBeep MusicAlarm plays the raw sound
 * "oclock" or "halfclock"; VoiceAlarm plays the spoken time "voice<HH><mm>", e.g. "voice0830".
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm may come late, so take the nearest half hour.
		Calendar time = Calendar.getInstance();
		// Adding 15 minutes rounds to the nearest half hour: 08:50 becomes 09:05, a whole-hour
		// chime for hour 09, while 09:20 becomes 09:35, the 09 half hour. Calendar.add rolls over
		// the day too, so 23:50 gives hour 00.
		time.add(Calendar.MINUTE, 15);
		boolean isHalf = time.get(Calendar.MINUTE) >= 30;
		String hour = String.format("%02d", time.get(Calendar.HOUR_OF_DAY));

		boolean chime = Setting.AlarmMode.equals("OClock") && !isHalf
				|| Setting.AlarmMode.equals("HalfClock");
		// The commas make each entry match whole, so an hour can only match a complete entry of
		// the list.
		if (chime && Setting.AlarmHours.contains("," + hour + ",")) {
			if (Setting.AlarmBeep.equals("MusicAlarm")) {
				Setting.playSound(context, isHalf ? "halfclock" : "oclock");
			} else {
				Setting.playSound(context, "voice" + hour + (isHalf ? "30" : "00"));
			}
		}
		// This runs even when nothing chimed, so the chain of alarms continues.
		Setting.UpdateAlarmClock(context);
	}
}
