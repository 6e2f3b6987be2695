/*
 * Drives the launcher's battery, cell signal, wifi and audio icons by faking system state, then
 * reads back the drawable resource and text each icon shows. The fake state comes from sticky
 * battery broadcasts and the shadowed telephony, wifi and audio managers. The static helpers take
 * the first matching view under the launcher's layout `al`, so each test assumes one icon of each
 * kind. Icons that poll are moved on by idling the main looper for a fixed time. The asserts
 * therefore depend on each icon refreshing within those windows.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratadex.Control.AudioAdjust;
import com.bratadex.Control.AudioStatus;
import com.bratadex.Control.BattaryStatus;
import com.bratadex.Control.SignalStatus;
import com.bratadex.Control.WifiStatus;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class StatusIconsTest {
	/**
	 * Throws IndexOutOfBoundsException if no view of that class is under `al`, for example when
	 * the icon is not built.
	 */
	static <T extends View> T icon(Launcher l, Class<T> cls) {
		return Desk.all(l.al, cls).get(0);
	}

	// The drawable the icon's first image shows, and its first text.
	static int image(View icon) {
		// The shadow's getCreatedFromResId gives the resource id the drawable was loaded from, so
		// asserts compare against R.drawable constants rather than bitmaps.
		return shadowOf(Desk.all(icon, ImageView.class).get(0).getDrawable()).getCreatedFromResId();
	}

	static String text(View v) {
		return Desk.all(v, TextView.class).get(0).getText().toString();
	}

	static SeekBar dialogSeekBar() {
		// Reads the latest alert dialog, so it must be called after the menu item that opens the
		// volume dialog and before any other dialog appears.
		return Desk.all(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), SeekBar.class).get(0);
	}

	static void battery(Launcher l, int level, int scale, int status) {
		// A sticky broadcast also reaches receivers that register later, and idle runs the
		// receiver on the main looper before the caller asserts.
		l.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
		Desk.idle();
	}

	static String settingsOpenedBy(Launcher l, View icon) {
		// Clearing first makes getNextStartedActivity return what this long-click started; if it
		// starts nothing, the result is null and getAction throws.
		shadowOf(l).clearNextStartedActivities();
		Desk.longClick(icon);
		return shadowOf(l).getNextStartedActivity().getAction();
	}

	@Test
	public void batterySignalAndWifiShowTheirLevels() throws Exception {
		Launcher l = Desk.start();
		BattaryStatus battery = icon(l, BattaryStatus.class);
		// 45 of a scale of 50 is 90 percent, shown as "90". The expected drawables (90 charging
		// gives 80_charge, 15 gives 10) show the level dropping to a lower step.
		battery(l, 45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("90", text(battery));
		assertEquals(R.drawable.stat_sys_battery_80_charge, image(battery));
		battery(l, 15, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("15", text(battery));
		assertEquals(R.drawable.stat_sys_battery_10, image(battery));
		assertEquals(Settings.ACTION_SETTINGS, settingsOpenedBy(l, battery));

		SignalStatus signal = icon(l, SignalStatus.class);
		assertEquals(R.drawable.stat_sys_signal_null, image(signal));
		// Only GSM carries a value (-89), and the other technologies are left at their defaults;
		// the icon is expected to move from signal_null to signal_4.
		shadowOf(l.getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-89, 0, 0), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		Desk.idle();
		assertEquals(R.drawable.stat_sys_signal_4, image(signal));
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settingsOpenedBy(l, signal));

		WifiStatus wifi = icon(l, WifiStatus.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-50);
		shadowOf(l.getSystemService(WifiManager.class)).setConnectionInfo(info);
		l.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		Desk.idle();
		// An RSSI of -50 with a broadcast is still expected to show wifinull while the connection
		// info has no BSSID.
		assertEquals(R.drawable.wifinull, image(wifi));
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		// No broadcast follows the BSSID change, so the icon can only reach wifi5 through its own
		// periodic check within these ten seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(R.drawable.wifi5, image(wifi));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settingsOpenedBy(l, wifi));
	}

	@Test
	public void theAudioIconShowsTheRingerModeAndSetsTheVolumes() throws Exception {
		Launcher l = Desk.start();
		AudioManager audio = l.getSystemService(AudioManager.class);
		AudioStatus icon = icon(l, AudioStatus.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The ringer change is not broadcast here; the icon has to see it within two seconds of
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.audio_mude, image(icon));

		// Phone volume: Cancel puts back the volume the dialog started with.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		Desk.longClick(icon);
		Desk.menu(l, "PhoneVolume");
		// Moving the bar applies the volume at once, before any button is pressed, which is why
		// Cancel must restore it.
		dialogSeekBar().setProgress(4);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Music volume sets every media stream, each in its own range; Cancel puts back each one's volume.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		Desk.longClick(icon);
		Desk.menu(l, "MusicVolume");
		// The progress 12 is set and then cancelled, so the assert checks that the ring stream
		// went back to 3.
		dialogSeekBar().setProgress(12);
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
		Desk.longClick(icon);
		Desk.menu(l, "MusicVolume");
		dialogSeekBar().setProgress(5);
		Desk.confirm();
		for (int stream : new int[] { AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION,
				AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM })
			assertEquals(5 * audio.getStreamMaxVolume(stream) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(stream));

		// The Sound setting item must start the platform's sound settings screen.
		shadowOf(l).clearNextStartedActivities();
		Desk.longClick(icon);
		Desk.menu(l, "SoundSetting");
		assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(l).getNextStartedActivity().getAction());
	}

	@Test
	public void theIconsOfATaskbarBuiltAgainStopPolling() throws Exception {
		Launcher l = Desk.start();
		WifiStatus wifi = icon(l, WifiStatus.class);
		AudioStatus audio = icon(l, AudioStatus.class);
		// These are the drawables the old icons show before the taskbar is rebuilt.
		int wifiShown = image(wifi), audioShown = image(audio);
		// Toggling the battery option rebuilds the taskbar, so `wifi` and `audio` now refer to the
		// old, detached icons.
		TaskbarTest.barMenu(l, "ShowBottomControls", "ShowBattary");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(l.getSystemService(WifiManager.class)).setConnectionInfo(info);
		l.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After ten seconds of changed state, the old icons keep their drawable while the new
		// AudioStatus shows mute. Only the icons of the rebuilt bar keep polling.
		assertEquals(wifiShown, image(wifi));
		assertEquals(audioShown, image(audio));
		assertEquals(R.drawable.audio_mude, image(icon(l, AudioStatus.class)));
	}

	static void touch(View v, int action, int y) {
		// The touch is made at x 10, with its down time and event time both now.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void theVolumePopupSetsTheMusicVolumeAndMutes() throws Exception {
		Launcher l = Desk.start();
		AudioManager audio = l.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Desk.click(icon(l, AudioStatus.class));
		AudioAdjust popup = icon(l, AudioAdjust.class);

		// Released halfway down the track: 50 percent.
		int y = (Setting.Ratio(77) + Setting.Ratio(183) + 1) / 2;
		touch(popup, MotionEvent.ACTION_DOWN, y);
		touch(popup, MotionEvent.ACTION_UP, y);
		// The percent is the distance from the bottom over the track length, so the top gives 100
		// and the bottom 0. With Ratio as identity, y = 130 and (183-130)*100/106 = 50.
		int percent = (Setting.Ratio(183) - y) * 100 / (Setting.Ratio(183) - Setting.Ratio(77));
		assertEquals("" + percent, text(popup));
		assertEquals(max * percent / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The speaker mutes, and a second tap brings the volume back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 5, 0);
		// The third ImageView in the popup is the speaker.
		ImageView speaker = Desk.all(popup, ImageView.class).get(2);
		Desk.click(speaker);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.vol_mute_icon, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		Desk.click(speaker);
		assertEquals(max / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("20", text(popup));
	}
}
