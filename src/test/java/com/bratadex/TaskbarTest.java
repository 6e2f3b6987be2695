/*
 * Checks the taskbar's running-app strip, its overflow menu, its colour and alpha tint, the status
 * icons it can show, and the option that lifts the bar. The helpers open the bar's context menu by
 * a long-click and pick menu codes in order. They wait for buttons that are added later, and they
 * fake installed apps and recent tasks through the package and activity manager shadows. Settings
 * are checked both in the views and in the values stored through Setting.GetConfig.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bratadex.Control.AppBar;
import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.BattaryStatus;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.QQStatus;
import com.bratadex.Control.SideBarClock;
import com.bratadex.Control.RunningAppBar;
import com.bratadex.Control.RunningAppButton;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class TaskbarTest {
	static RunningAppBar bar(Launcher l) {
		// GetRunningAppBar gives the strip inside the first AppBar that holds the window and app
		// buttons.
		return Desk.all(l.al, AppBar.class).get(0).GetRunningAppBar();
	}

	/**
	 * Codes are picked in order, so each later code names an item in the submenu opened by the one
	 * before it.
	 */
	static void barMenu(Launcher l, String... codes) {
		Desk.longClick(bar(l));
		for (String code : codes)
			Desk.menu(l, code);
	}

	static String started(Launcher l) {
		// getNextStartedActivity returns null if nothing started since the last clear, and the
		// chained call then throws.
		return shadowOf(l).getNextStartedActivity().getComponent().getPackageName();
	}

	static RunningAppButton button(Launcher l, String title) throws Exception {
		// Buttons appear after the window opens, so waitFor polls until a text with the title
		// exists. The button is that text's parent.
		Desk.waitFor("the taskbar", () -> Desk.text(bar(l), title) != null);
		return (RunningAppButton) Desk.text(bar(l), title).getParent();
	}

	@Test
	public void aWindowShowsAsAButtonThatBringsItBackMaximisesAndClosesIt() throws Exception {
		Launcher l = Desk.start();
		l.CloseWindow("Wnd_Usage"); // the usage notes that open at start
		Desk.tapIcon(l, "DeskMyComputer");
		BaseWindow w = Desk.frame(l, "MyComputer");
		RunningAppButton b = button(l, "Computer");

		Desk.longClick(b);
		Desk.menu(l, "MinWindow");
		// Minimising hides the window but keeps it, and a click on its button shows it again.
		assertEquals(View.INVISIBLE, w.getVisibility());
		Desk.click(b);
		assertEquals(View.VISIBLE, w.getVisibility());

		Desk.longClick(b);
		Desk.menu(l, "MaxWindow");
		// Maximising sets the window's width to the full screen width.
		assertEquals(Setting.ScreenWidth, w.getLayoutParams().width);

		Desk.longClick(b);
		Desk.menu(l, "CloseWindow");
		assertNull(Desk.frame(l, "MyComputer"));
		// The button leaves the bar later than the window closes, so its removal is waited for.
		Desk.waitFor("the taskbar", () -> Desk.all(bar(l), RunningAppButton.class).isEmpty());
	}

	// An installed app with a launcher activity, as the recent task list names it.
	static ActivityManager.RecentTaskInfo app(Launcher l, String pkg, String label) throws Exception {
		// The activity is named pkg + ".Main" and given the label the bar shows. The MAIN/LAUNCHER
		// filter makes it resolve as a launchable app. The task carries only its base intent.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(l.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(l.getPackageManager()).addIntentFilterForActivity(cn, main);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
		return task;
	}

	@Test
	public void recentAppsAndTheOverflowMenuBringBackWhatDoesNotFit() throws Exception {
		Launcher l = Desk.start();
		l.CloseWindow("Wnd_Usage");
		// Setting.am is the ActivityManager the app keeps, so the recent tasks are set on its
		// shadow.
		shadowOf(Setting.am).setRecentTasks(Arrays.asList(app(l, "com.example.notes", "Notes"), app(l, "com.example.maps", "Maps")));
		Desk.tapIcon(l, "DeskMyComputer");
		Desk.tapIcon(l, "Search");
		button(l, "Computer");
		// The display mode is switched so apps are listed too, and the choice is stored as "true".
		barMenu(l, "AppBarDisplayMode", "AppBarShowApps");
		assertEquals("true", Setting.GetConfig("AppBarShowApps", ""));
		shadowOf(l).clearNextStartedActivities();

		// The bar has room for one button; the other window and both apps are behind the overflow button.
		Desk.waitFor("the taskbar", () -> Desk.all(bar(l), ImageButtonEx.class).size() == 1);
		// With one RunningAppButton and one ImageButtonEx, the second window and both apps can
		// only be reached through the overflow button.
		assertEquals(1, Desk.all(bar(l), RunningAppButton.class).size());
		View more = Desk.all(bar(l), ImageButtonEx.class).get(0);
		BaseWindow find = Desk.frame(l, "FindFiles");
		Desk.click(more);
		// The overflow menu names a window entry by the window's tag. Picking it maximises the
		// window, as the next line checks.
		Desk.menu(l, find.getTag().toString());
		assertEquals(Setting.ScreenWidth, find.getLayoutParams().width);
		Desk.click(more);
		// App entries use the package followed by a fixed suffix as their code, and picking one
		// starts that package.
		Desk.menu(l, "com.example.maps[pe]");
		assertEquals("com.example.maps", started(l));

		// Without windows the first app gets the button, and a tap starts it.
		barMenu(l, "AppBarDisplayMode", "AppBarShowWindows");
		assertEquals("false", Setting.GetConfig("AppBarShowWindows", ""));
		Desk.click(button(l, "Notes"));
		assertEquals("com.example.notes", started(l));
	}

	// The bar's own pieces (split bars and background strips) show this tint and alpha.
	static void assertTint(AppBar ab, ColorFilter filter, int alpha) {
		// Only ImageView children are checked. PorterDuffColorFilter compares by colour and mode,
		// so a fresh filter can equal the one the bar set.
		for (int i = 0; i < ab.getChildCount(); i++)
			if (ab.getChildAt(i) instanceof ImageView) {
				assertEquals(filter, ((ImageView) ab.getChildAt(i)).getColorFilter());
				assertEquals(alpha, ((ImageView) ab.getChildAt(i)).getImageAlpha());
			}
	}

	static void slideAlpha(Launcher l, int alpha) {
		barMenu(l, "AlphaSetting");
		// The progress is set with no button pressed, so whatever the bar shows now is the live
		// preview.
		Desk.all(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), SeekBar.class).get(0).setProgress(alpha);
	}

	@Test
	public void aPickedColourAndAlphaTintTheTaskbarAndSideBarsAndAreStored() throws Exception {
		Launcher l = Desk.start();
		AppBar ab = Desk.all(l.al, AppBar.class).get(0);
		barMenu(l, "FilterColor");
		Dialog picker = ShadowDialog.getLatestDialog();
		// The red swatch is the view with a red ColorDrawable background and a click listener;
		// every view that matches gets clicked.
		for (View v : Desk.all(picker.getWindow().getDecorView(), View.class))
			if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == Color.RED && v.hasOnClickListeners())
				Desk.click(v);
		Desk.click(Desk.button(picker.getWindow().getDecorView(), Setting.GetText("Confirm")));
		assertEquals("" + Color.RED, Setting.GetConfig("AppBarColor", ""));
		// The tint uses MULTIPLY mode, and 240 is the alpha the bar starts with.
		ColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		assertTint(ab, red, 240);
		ImageView clockTile = Desk.all(Desk.all(l.al, SideBarClock.class).get(0), ImageView.class).get(0);
		assertEquals(red, clockTile.getColorFilter());

		// The alpha previews while sliding; Cancel puts it back, Confirm stores it.
		slideAlpha(l, 100);
		assertTint(ab, red, 100);
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTint(ab, red, 240);
		// Cancel restores the preview and leaves the stored alpha at 240.
		assertEquals("240", Setting.GetConfig("AppBarAlpha", ""));
		slideAlpha(l, 100);
		Desk.confirm();
		assertEquals("100", Setting.GetConfig("AppBarAlpha", ""));

		// An adjust option takes the effect off its part.
		barMenu(l, "SynAdjust", "IsAdjustSiderBar");
		assertEquals("false", Setting.GetConfig("IsAdjustSiderBar", ""));
		// The side bar clock loses its filter, while the bar keeps red at the confirmed alpha 100.
		assertNull(clockTile.getColorFilter());
		assertTint(ab, red, 100);

		barMenu(l, "RestoreFilterColor");
		// Restoring stores "-1" and clears the bar's filter, but the alpha stays at 100.
		assertEquals("-1", Setting.GetConfig("AppBarColor", ""));
		assertTint(ab, null, 100);
	}

	@Test
	public void statusIconsShowOrHideAndTheTaskbarCanBeLifted() throws Exception {
		Launcher l = Desk.start();
		// Registers the package so that the QQStatus click has an activity to start.
		app(l, "com.tencent.qq", "QQ");
		barMenu(l, "ShowBottomControls", "ShowQQ");
		assertEquals("true", Setting.GetConfig("ShowQQ", ""));
		QQStatus qq = Desk.all(l.al, QQStatus.class).get(0);
		// Once shown, the QQStatus icon is Ratio(32) wide.
		assertEquals(Setting.Ratio(32), qq.getLayoutParams().width);
		ImageView qqIcon = Desk.all(qq, ImageView.class).get(0);
		assertEquals(R.drawable.reddot, shadowOf(qqIcon.getDrawable()).getCreatedFromResId());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.tencent.qq";
		shadowOf(Setting.am).setProcesses(Arrays.asList(process));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The dot changes from reddot to greendot only after the process list names the package
		// and ten seconds of polling have passed.
		assertEquals(R.drawable.greendot, shadowOf(qqIcon.getDrawable()).getCreatedFromResId());
		shadowOf(l).clearNextStartedActivities();
		Desk.click(qq);
		assertEquals("com.tencent.qq", started(l));

		barMenu(l, "ShowBottomControls", "ShowBattary");
		assertEquals("false", Setting.GetConfig("ShowBattary", ""));
		// A hidden status icon stays in the layout with a width of 0.
		assertEquals(0, Desk.all(l.al, BattaryStatus.class).get(0).getLayoutParams().width);

		int y = ((AbsoluteLayout.LayoutParams) Desk.all(l.al, AppBar.class).get(0).getLayoutParams()).y;
		barMenu(l, "AdjustStatusBarPos");
		// The stored pad equals AppBarHeight, and it takes effect only when the launcher is built
		// again.
		assertEquals("" + Setting.AppBarHeight, Setting.GetConfig("StatusBarPad", ""));
		// recreated returns a new Launcher, so `l` is replaced and the bar is looked up again. Its
		// y is expected to rise by the pad.
		l = Desk.recreated(l);
		assertEquals(y - Setting.AppBarHeight, ((AbsoluteLayout.LayoutParams) Desk.all(l.al, AppBar.class).get(0).getLayoutParams()).y);
	}
}
