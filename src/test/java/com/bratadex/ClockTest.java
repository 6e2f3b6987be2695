/*
 * Tests the taskbar clock, AppBarClock. The clock's format choices are set through its long-press
 * menu, and the test checks that the clock of a rebuilt taskbar stops. It also tests the half-hour
 * alarm: its mode, sound and hours are set through menus and a multi-choice dialog. The alarm is
 * fired through the shadow AlarmManager, and the sound it played is read from the FilePath extra
 * of the started service. Because the app reads the real wall clock, each check computes the
 * expected value just before and just after, and accepts either.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.bratadex.Control.AppBarClock;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.ChineseCalendar;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

// The clock and the alarm read the wall clock themselves: checked against the time just before and after.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class ClockTest {
	/**
	 * Long-clicks the first clock under the desktop layout, then picks each menu code in the order
	 * given, so a submenu's item can follow its parent.
	 */
	static void clockMenu(Launcher l, String... codes) {
		Desk.longClick(Desk.all(l.al, AppBarClock.class).get(0));
		for (String code : codes)
			Desk.menu(l, code);
	}

	static String tick(Launcher l) {
		// Advancing the main looper's clock by a second runs the clock's pending update. The first
		// TextView in the clock is the shown time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Desk.all(Desk.all(l.al, AppBarClock.class).get(0), TextView.class).get(0).getText().toString();
	}

	static String format(String pattern, Calendar c) {
		// The English locale keeps patterns such as EEEE independent of the machine's default
		// locale.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
	}

	// The next tick shows what f gives for the time then.
	static void assertTicks(Launcher l, Function<Calendar, String> f) {
		String before = f.apply(Calendar.getInstance());
		String shown = tick(l);
		String after = f.apply(Calendar.getInstance());
		// Accepting either bracket covers a second boundary that falls between the reads. For
		// example, before is 12:00:59 and after is 12:01:00, and the tick showed one of them.
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	@Test
	public void theClockShowsTheChosenFormat() throws Exception {
		Launcher l = Desk.start();
		assertTicks(l, c -> format("HH:mm:ss", c));
		clockMenu(l, "CloseShowSetting", "HM");
		// The chosen format is stored as the TimeFormat config value.
		assertEquals("HM", Setting.GetConfig("TimeFormat", ""));
		// The HM format is shown with a leading space.
		assertTicks(l, c -> format(" HH:mm", c));
		clockMenu(l, "CloseShowSetting", "YMD");
		assertTicks(l, c -> format("yyyy/MM/dd", c));
		clockMenu(l, "CloseShowSetting", "Luner");
		assertTicks(l, c -> ChineseCalendar.toString(c));
		clockMenu(l, "CloseShowSetting", "Week");
		assertTicks(l, c -> format("EEEE", c));
		// In Alternate mode each tick moves to the next view, in turn: date, lunar date, weekday,
		// then time.
		clockMenu(l, "CloseShowSetting", "Alternate");
		assertTicks(l, c -> format("yyyy/MM/dd", c));
		assertTicks(l, c -> ChineseCalendar.toString(c));
		assertTicks(l, c -> format("EEEE", c));
		assertTicks(l, c -> format("HH:mm:ss", c));

		// The clock of a taskbar built again stops.
		AppBarClock old = Desk.all(l.al, AppBarClock.class).get(0);
		// Toggling the battery display rebuilds the taskbar, which creates a new AppBarClock.
		TaskbarTest.barMenu(l, "ShowBottomControls", "ShowBattary");
		assertNotSame(old, Desk.all(l.al, AppBarClock.class).get(0));
		String shown = Desk.all(old, TextView.class).get(0).getText().toString();
		// A second later the old clock's text is unchanged, so its update loop has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown, Desk.all(old, TextView.class).get(0).getText().toString());
	}

	// Ticks or unticks every hour in the alarm-hours dialog.
	static void alarmHours(Launcher l, boolean all) {
		// AlarmHoursSet opens a multi-choice AlertDialog with one row per hour.
		clockMenu(l, "AlarmHoursSet");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Tall enough to show all 24 rows, as scrolling through them would.
		d.getListView().measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
		d.getListView().layout(0, 0, 400, 9000);
		// Clicks only the rows whose state differs from all, so the dialog ends with every hour
		// ticked or none, whatever was saved before.
		for (int i = 0; i < 24; i++)
			if (d.getListView().isItemChecked(i) != all)
				shadowOf(d).clickOnItem(i);
		// The positive button saves the ticked hours.
		Desk.confirm();
	}

	// What the alarm due at c plays: halfClock and voice as set, or null.
	static String due(Calendar c, boolean oClockOnly, boolean voice) {
		// Adding 15 minutes rounds to the nearest half-hour mark. At 10:20, +15 gives 10:35, which
		// is half, so voice1030. At 10:50, +15 gives 11:05, which is not half, so voice1100. The
		// calendar passed in is changed in place.
		c.add(Calendar.MINUTE, 15);
		boolean half = c.get(Calendar.MINUTE) >= 30;
		// The on-the-hour-only mode plays nothing for a half-hour mark.
		if (oClockOnly && half)
			return null;
		// Voice files are named by hour and minute, for example voice1030 or voice1100. Otherwise
		// the sound is halfclock or oclock.
		return voice ? format("'voice'HH", c) + (half ? "30" : "00") : half ? "halfclock" : "oclock";
	}

	// Fires the set alarm and returns the sound it played; checks it set the next one at a half hour.
	static String fire(Launcher l) throws Exception {
		ShadowAlarmManager alarms = shadowOf(l.getSystemService(AlarmManager.class));
		// The started-service record is cleared, so the service seen after firing is the one this
		// alarm started.
		shadowOf(l).clearStartedServices();
		// Sends the scheduled alarm's PendingIntent now, without waiting for its trigger time.
		alarms.peekNextScheduledAlarm().operation.send();
		Desk.idle();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		// After firing, the app must have scheduled the next alarm on a :00 or :30 mark.
		assertEquals(0, next.get(Calendar.MINUTE) % 30);
		Intent played = shadowOf(l).getNextStartedService();
		// Firing must start at most one service.
		assertNull(shadowOf(l).getNextStartedService());
		// Returns the played file's base name, for example voice1030, or null when no service was
		// started.
		return played == null ? null : new File(played.getStringExtra("FilePath")).getName().replace(".mp3", "");
	}

	static void assertChime(Launcher l, boolean oClockOnly, boolean voice) throws Exception {
		String before = due(Calendar.getInstance(), oClockOnly, voice);
		String played = fire(l);
		String after = due(Calendar.getInstance(), oClockOnly, voice);
		// A null result passes when either bracket expected silence. The "" + played message
		// prints null instead of failing on it.
		assertTrue("" + played, played == null ? before == null || after == null : played.equals(before) || played.equals(after));
	}

	@Test
	public void theAlarmChimesAtTheHoursAndHalfHoursAsSet() throws Exception {
		Launcher l = Desk.start();
		clockMenu(l, "ClockAlarmSetting", "HalfClock");
		clockMenu(l, "ClockAlarmSetting", "MusicAlarm");
		alarmHours(l, true);
		assertEquals("HalfClock", Setting.GetConfig("AlarmMode", ""));
		assertEquals("MusicAlarm", Setting.GetConfig("AlarmBeep", ""));
		// The hours are stored wrapped in commas, two digits each, 24 entries, for example
		// ",00,01,...,23,".
		assertTrue(Setting.GetConfig("AlarmHours", "").matches(",(\\d\\d,){24}"));
		assertChime(l, false, false);
		clockMenu(l, "ClockAlarmSetting", "VoiceAlarm");
		assertChime(l, false, true);
		clockMenu(l, "ClockAlarmSetting", "OClock");
		assertChime(l, true, true);
		// With no hours ticked, firing plays nothing, even in HalfClock mode.
		alarmHours(l, false);
		clockMenu(l, "ClockAlarmSetting", "HalfClock");
		assertNull(fire(l));
		// NoClock plays nothing, even with every hour ticked.
		clockMenu(l, "ClockAlarmSetting", "NoClock");
		alarmHours(l, true);
		assertNull(fire(l));
	}

	@Test
	public void restoreTheDefaultRingAndOpenTheDateSettings() throws Exception {
		Launcher l = Desk.start();
		// Two files are placed in the app folder; only webring.mp3 is expected to be deleted by
		// the restore.
		File ring = new File(Setting.CurrentAppPath + "webring.mp3"), other = new File(Setting.CurrentAppPath + "note.txt");
		assertTrue(ring.createNewFile() && other.createNewFile());
		clockMenu(l, "RestoreDefaultRing");
		assertFalse(ring.exists());
		assertTrue(other.exists());
		assertEquals(Setting.GetText("AlarmDefaultSuccuss"), Desk.message());
		// Earlier started activities are dropped, so the next one read is the one ClockSetting
		// starts.
		shadowOf(l).clearNextStartedActivities();
		clockMenu(l, "ClockSetting");
		assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(l).getNextStartedActivity().getAction());
	}
}
