/*
 * Tests the desktop's side bar tiles. It checks which tiles the ToolBars setting yields, how they
 * stack from the top, middle or bottom, and what the clock, weather, calendar, lock and user tiles
 * do. tile finds a tile by code in the single SideBars view of l.al. sideBarMenu drives the
 * desktop's long-press menu, after which the desktop is recreated, so tests reassign l and read
 * tiles from the new Launcher. Tiles that read the wall clock are checked against times read
 * around their creation.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.Control.SideBars;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.ChineseCalendar;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SideBarsTest {
	static View tile(Launcher l, String code) {
		return Desk.all(l.al, SideBars.class).get(0).GetSideBar(code);
	}

	static int top(Launcher l, String code) {
		// Tiles sit in an AbsoluteLayout, so the y of their layout params is the tile's top inside
		// the bar.
		return ((AbsoluteLayout.LayoutParams) tile(l, code).getLayoutParams()).y;
	}

	// The desktop's long-press menu: Side bars > an option; the desktop starts again with it.
	static Launcher sideBarMenu(Launcher l, String code) {
		// The desktop view is found by its Desktop tag, not by its type.
		Desk.longClick(Desk.all(l.al, View.class).stream().filter(v -> "Desktop".equals(v.getTag())).findFirst().get());
		Desk.menu(l, "SideBars");
		Desk.menu(l, code);
		// The Launcher returned here is the one later calls must use. The old one's tiles stop, as
		// a later test checks.
		return Desk.recreated(l);
	}

	@Test
	public void theTilesComeFromToolBarsStackedFromTheTopMiddleOrBottom() throws Exception {
		Launcher l = Desk.start();
		assertNotNull(tile(l, "SideBarUserStatus"));
		assertNotNull(tile(l, "SideBarClock"));
		assertNull(tile(l, "SideBarCalendar"));

		// These are the calendar and lock tile heights and the gap between tiles, scaled by
		// Setting.Ratio, plus the work space height.
		int cal = Setting.Ratio(120), lock = Setting.Ratio(100), space = Setting.Ratio(10), height = Setting.WorkSpaceHeight;
		for (String bar : new String[] { "SideBarUserStatus", "SideBarWeather", "SideBarClock", "SideBarCalendar", "SideBarLockScreen" })
			l = sideBarMenu(l, "SideBar_" + bar);
		assertEquals(",SideBarMessageTips,SideBarCalendar,SideBarLockScreen,", Setting.GetConfig("ToolBars", ""));
		l = sideBarMenu(l, "SideBarFrogetTop()");
		assertNull(tile(l, "SideBarClock"));
		// From the top, the calendar starts at 0 and the lock tile sits one calendar height plus a
		// gap below it.
		assertEquals(0, top(l, "SideBarCalendar"));
		assertEquals(cal + space, top(l, "SideBarLockScreen"));
		l = sideBarMenu(l, "SideBarFrogetBottom()");
		// From the bottom, the lock tile's lower edge ends one gap above the bottom of the work
		// space.
		assertEquals(height - space, top(l, "SideBarLockScreen") + lock);
		l = sideBarMenu(l, "SideBarFromMiddle");
		// From the middle, the stack is centred. Calendar top = height/2 - cal/2 - lock/2 - space.
		// For example, height 700, cal 120, lock 100 and space 10 give 350 - 60 - 50 - 10 = 230.
		assertEquals(height / 2 - cal / 2 - lock / 2 - space, top(l, "SideBarCalendar"));
		l = sideBarMenu(l, "ShowSideBars");
		// ShowSideBars toggles the bars off. The setting is stored as false, and the recreated
		// desktop has no SideBars view.
		assertEquals("false", Setting.GetConfig("ShowSideBars", ""));
		assertTrue(Desk.all(l.al, SideBars.class).isEmpty());
	}

	@Test
	public void theTilesOfADesktopStartedAgainStop() throws Exception {
		Launcher l = Desk.start();
		Setting.SetConfig("WeatherCity_id0", "北京");
		// Holds on to the old desktop's second hand, child 3 of its clock tile, before the desktop
		// is recreated.
		ImageView second = (ImageView) ((AbsoluteLayout) tile(l, "SideBarClock")).getChildAt(3);
		l = sideBarMenu(l, "SideBar_SideBarCalendar");
		int shown = shadowOf(second.getDrawable()).getCreatedFromResId();
		Thread.sleep(1100); // the clock reads the wall clock: its second hand would move
		// Sleeping past a second and then running five seconds of looper time would move a live
		// hand. An unchanged resource shows the old tile's timer has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, shadowOf(second.getDrawable()).getCreatedFromResId());
		// Only the new weather tile fetches at its first tick.
		assertEquals(1, HostServer.requestCount("Tools/GetWeather.aspx"));
	}

	@Test
	public void theClockTileTakesTheSkinPicked() throws Exception {
		Launcher l = Desk.start();
		ImageView face = (ImageView) ((AbsoluteLayout) tile(l, "SideBarClock")).getChildAt(0);
		// With no skin stored, the face uses the custom-style resource. Choosing BlueStyle from
		// the tile's menu stores it under ClockSkin_id0 and swaps the face without a restart.
		assertEquals(R.drawable.clock_bg_customstyle, shadowOf(face.getDrawable()).getCreatedFromResId());
		Desk.click(tile(l, "SideBarClock"));
		Desk.menu(l, "BlueStyle");
		assertEquals("BlueStyle", Setting.GetConfig("ClockSkin_id0", ""));
		assertEquals(R.drawable.clock_bg_bluestyle, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	static String calendarText(Calendar c) {
		// Builds the text expected on the tile's second TextView: the full date, the day of the
		// month and the lunar date, one per line.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(c.getTime()) + "\n" + c.get(Calendar.DAY_OF_MONTH) + "\n"
				+ ChineseCalendar.toString(c);
	}

	@Test
	public void theCalendarTileShowsTheDateAndLunarDateAndOpensTheCalendar() throws Exception {
		// Lunar dates of known days, a leap month among them.
		assertEquals("正月初一", ChineseCalendar.toString(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)));
		assertEquals("闰二月初一", ChineseCalendar.toString(new GregorianCalendar(2023, Calendar.MARCH, 22)));
		assertEquals("腊月廿九", ChineseCalendar.toString(new GregorianCalendar(2025, Calendar.JANUARY, 28)));

		// The tile reads the wall clock itself: it shows today (read just before and after).
		Launcher l = Desk.start();
		// The language is set before the desktop is recreated, so the new calendar tile is built
		// with it.
		Setting.SetConfig("Language", "simplechinese");
		String before = calendarText(Calendar.getInstance());
		l = sideBarMenu(l, "SideBar_SideBarCalendar");
		String after = calendarText(Calendar.getInstance());
		View tile = tile(l, "SideBarCalendar");
		String shown = Desk.all(tile, TextView.class).get(1).getText().toString().trim();
		// Reading the date before and after the recreation covers a midnight passed while the tile
		// was being built.
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		String weekday = Desk.all(tile, TextView.class).get(0).getText().toString();
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime()), weekday);

		shadowOf(l).clearNextStartedActivities();
		Desk.click(tile);
		// The tile starts a selector intent with CATEGORY_APP_CALENDAR rather than naming a
		// particular app.
		assertTrue(shadowOf(l).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
	}

	// A touch at x in the tile as the screen hands it on: its raw x is the screen's.
	static void touch(View v, int action, int x) {
		int[] at = new int[2];
		// The event is made at screen coordinates, so its raw x is screen based. offsetLocation
		// then shifts x and y into the tile's own frame, 20 pixels below its top.
		v.getLocationOnScreen(at);
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + x, at[1] + 20, 0);
		e.offsetLocation(-at[0], -at[1]);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void theLockTileSlidesToUnlock() throws Exception {
		Launcher l = sideBarMenu(Desk.start(), "SideBar_SideBarLockScreen");
		// A keyguard lock is taken so its shadow can report whether the tile turned it off.
		KeyguardManager.KeyguardLock keyguard = l.getSystemService(KeyguardManager.class).newKeyguardLock("test");
		View tile = tile(l, "SideBarLockScreen");
		// A third of the tile's layout width is the distance these gestures are measured against.
		int third = tile.getLayoutParams().width / 3;
		// A tap, or a slide short of a third, leaves it locked.
		touch(tile, MotionEvent.ACTION_DOWN, 10);
		touch(tile, MotionEvent.ACTION_UP, 10);
		touch(tile, MotionEvent.ACTION_DOWN, 10);
		// An UP at third+30 with no MOVE between leaves the keyguard on. With a MOVE to third+80
		// before the UP, it is turned off.
		touch(tile, MotionEvent.ACTION_UP, third + 30);
		assertTrue(shadowOf(keyguard).isEnabled());
		touch(tile, MotionEvent.ACTION_DOWN, 10);
		touch(tile, MotionEvent.ACTION_MOVE, third + 80);
		touch(tile, MotionEvent.ACTION_UP, third + 80);
		assertFalse(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void theUserTileShowsTheUserAndOpensTheUserCentre() throws Exception {
		Launcher l = Desk.start();
		// The account must exist on the server before the login below.
		HostServer.addAccount("ann", "secret1", "Ann", "F", "1990/01/01", "", "ann@example.com");
		View tile = tile(l, "SideBarUserStatus");
		assertEquals(Setting.GetText("AddUserCenter"), Desk.all(tile, TextView.class).get(0).getText().toString().trim());
		// A thumbnail file for id0 is written so that, after login, the tile shows a bitmap
		// picture.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(Setting.CurrentAppPath + "userthumb_id0.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Desk.click(tile);
		Desk.menu(l, "WndUserLogin");
		View login = Desk.frame(l, "UserLogin");
		// The fields are addressed by their order in the login frame. The fourth is filled from
		// the third, and a change to the form's layout shifts these indexes.
		EditText[] fields = Desk.all(login, EditText.class).toArray(new EditText[0]);
		fields[0].setText("ann");
		fields[1].setText("secret1");
		fields[3].setText(fields[2].getText());
		// The login button's label is the localised BtnLogin text with 1 appended.
		Desk.click(Desk.button(login, Setting.GetText("BtnLogin") + "1"));
		assertEquals("Ann", Desk.all(tile, TextView.class).get(0).getText().toString());
		assertTrue(((ImageView) ((AbsoluteLayout) tile).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
	}
}
