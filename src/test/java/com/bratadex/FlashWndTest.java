/*
 * Tests the lock screen that the Launcher starts at launch, a FlashWnd activity built from the
 * started intent. One test reads the LED clock, blocks Back and slides the locker. Another tests
 * the checkbox that turns the lock screen off at later starts through the BootFlashWnd setting.
 * The last checks that the wake lock and the call-state listener are released when the activity is
 * destroyed.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratadex.Control.FlashWndLocker;
import com.bratadex.Control.LEDClock;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.ChineseCalendar;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class FlashWndTest {
	// The lock screen the Launcher started.
	static FlashWnd lockScreen(Launcher l) {
		// Desk.start leaves the lock screen's intent as the Launcher's next started activity.
		Intent started = shadowOf(l).getNextStartedActivity();
		assertEquals(FlashWnd.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FlashWnd.class, started).setup().get();
	}

	static void touch(View v, int action, int x) {
		// Touches are sent at height 20 with no meta state; only x changes between down and up.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 20, 0));
	}

	@Test
	public void theLockScreenShowsAtStartAndASlideUnlocksIt() throws Exception {
		Launcher l = Desk.start();
		FlashWnd f = lockScreen(l);
		View root = f.getWindow().getDecorView();
		// The LED clock's line shows the lunar date on its second tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ChineseCalendar.toString(Calendar.getInstance()),
				Desk.all(Desk.all(root, LEDClock.class).get(0), TextView.class).get(0).getText().toString());
		// Back is consumed, so it cannot dismiss the lock screen.
		assertTrue(f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		FlashWndLocker locker = Desk.all(root, FlashWndLocker.class).get(0);
		// A slide of exactly a third of the locker width stays locked, while a third plus 20
		// pixels unlocks it. For example, on a 300-pixel locker, 10 to 100 fails and 10 to 120
		// unlocks.
		int third = locker.getLayoutParams().width / 3;
		touch(locker, MotionEvent.ACTION_DOWN, 10);
		touch(locker, MotionEvent.ACTION_UP, third);
		assertFalse(f.isFinishing());
		// Earlier services are cleared so that the next one read is the unlock sound, startup.mp3.
		shadowOf(f).clearStartedServices();
		touch(locker, MotionEvent.ACTION_DOWN, 10);
		touch(locker, MotionEvent.ACTION_UP, third + 20);
		assertTrue(f.isFinishing());
		assertEquals(Setting.CurrentAppPath + "startup.mp3", shadowOf(f).getNextStartedService().getStringExtra("FilePath"));
		// Unlocking leaves the start-up setting on.
		assertEquals("true", Setting.GetConfig("BootFlashWnd", ""));
	}

	@Test
	public void theCheckBoxStopsTheLockScreenAtStart() throws Exception {
		Launcher l = Desk.start();
		FlashWnd f = lockScreen(l);
		CheckBox box = Desk.all(f.getWindow().getDecorView(), CheckBox.class).get(0);
		Desk.click(box);
		assertEquals(Setting.GetText("ShowFlashWndTips"), Desk.message());
		// Answering no keeps the box clear and the setting true.
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(box.isChecked());
		assertEquals("true", Setting.GetConfig("BootFlashWnd", ""));

		Desk.click(box);
		// Confirming finishes the lock screen; refusingExit wraps the confirm.
		Desk.refusingExit(Desk::confirm);
		assertEquals("false", Setting.GetConfig("BootFlashWnd", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// The lock screen hands back RESULT_OK and starts the Launcher again.
		assertEquals(Launcher.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		l = Desk.start();
		// With BootFlashWnd false, a new Launcher starts no lock screen.
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void theOffButtonsWakeLockAndTheCallListenerEndWithTheLockScreen() throws Exception {
		Launcher l = Desk.start();
		ActivityController<FlashWnd> c = Robolectric.buildActivity(FlashWnd.class, shadowOf(l).getNextStartedActivity()).setup();
		View off = Desk.imageButton(c.get().getWindow().getDecorView(), "lockscreen_off");
		Desk.click(off);
		// After the off button is clicked twice, a wake lock is held.
		Desk.click(off);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		TelephonyManager tm = c.get().getSystemService(TelephonyManager.class);
		assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(tm).getEventFlags());
		// Running the lifecycle to destroy must release the wake lock and stop listening for call
		// state.
		c.pause().stop().destroy();
		assertFalse(lock.isHeld());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
	}
}
