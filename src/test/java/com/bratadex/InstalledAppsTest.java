/*
 * Tests the app list window: installs two fake launcher apps in the shadow package manager, opens
 * the list from the desktop, and works through categories, app menus, the add-app picker, resizing
 * and the window background. Most of the state lives in settings strings. AppList holds the
 * categories split by "|", each a name, "^" and its apps as "pkg:class^title". CustomeAppTitle
 * holds ",pkg:class^title," entries. The helpers wrap taps and menu codes in Desk.waitThreads,
 * because the list reloads on background threads. Each test begins with open, which installs the
 * apps before the Launcher starts so that the list sees them.
 */
package com.bratadex;

import static com.bratadex.MobileTool.Setting.GetText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.bratadex.Control.AppTopMenuBar;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.ImagePreview;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SettingShortCut;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class InstalledAppsTest {
	static final String CALC = "com.android.calculator2", NOTES = "com.example.notes";
	Launcher l;
	InstalledApps apps;

	/** Installs an app with a launcher activity pkg.Main, as a device has it. */
	static void install(String pkg, String label) {
		// The calculator's activity is pkg.Calculator; every other app uses pkg.Main.
		ComponentName cn = new ComponentName(pkg, pkg + (pkg.equals(CALC) ? ".Calculator" : ".Main"));
		ActivityInfo ai = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		// The label is set on both the activity and its application, so either lookup gives the
		// same name.
		ai.nonLocalizedLabel = ai.applicationInfo.nonLocalizedLabel = label;
		// A MAIN/LAUNCHER filter makes the activity show up as a launchable app.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	void open() throws Exception {
		install(CALC, "Calculator");
		install(NOTES, "Notes");
		l = Desk.start();
		Desk.waitThreads(() -> Desk.tapIcon(l, "MenuApplist"));
		apps = Desk.window(l, InstalledApps.class);
	}

	void tap(String text) throws Exception {
		Desk.waitThreads(() -> Desk.click(Desk.button(apps, text)));
	}

	/**
	 * Opens a top-bar button by its text key, then picks each menu code in turn, for example a
	 * submenu and then its entry.
	 */
	void menu(String button, String... codes) throws Exception {
		Desk.click(Desk.button(Desk.all(apps, AppTopMenuBar.class).get(0), GetText(button)));
		for (String code : codes)
			Desk.waitThreads(() -> Desk.menu(l, code));
	}

	void longTap(String app, String... codes) throws Exception {
		Desk.longTapItem(apps, app);
		for (String code : codes)
			Desk.waitThreads(() -> Desk.menu(l, code));
	}

	static void answer(String text) throws Exception {
		Desk.waitThreads(() -> MyComputerTest.answerWith(text));
	}

	@Test
	public void categoriesFromTheAppListAndLaunch() throws Exception {
		open();
		// The list opens on a category other than System: Media is shown and Calculator is not,
		// while Notes is listed.
		assertNotNull(Desk.text(apps, "Media"));
		assertNull(Desk.text(apps, "Calculator"));
		Desk.tapItem(apps, "Notes");
		assertEquals(NOTES + ".Main", shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		// The System category holds Calculator and not Notes.
		tap("System");
		assertNull(Desk.text(apps, "Notes"));
		Desk.tapItem(apps, "Calculator");
		assertEquals(CALC, shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
		// An icon that is no bitmap leaves no empty icon file behind.
		File icon = new File(Setting.CurrentAppPath + "/" + NOTES + "_" + NOTES + ".Main.png");
		assertTrue(!icon.exists() || icon.length() > 0);
	}

	@Test
	public void renameMoveDetailsShortcutAndUninstallAnApp() throws Exception {
		open();
		tap("System");
		longTap("Calculator", "Rename");
		// The "|" typed in the name is not stored, since it would split the setting.
		answer("Calc|");
		assertTrue(Setting.GetConfig("CustomeAppTitle", "").contains("," + CALC + ":" + CALC + ".Calculator^Calc,"));
		// Renamed again, the new title replaces the recorded one.
		longTap("Calc", "Rename");
		// A "$" in the title is kept as typed, and the second rename replaces the first entry.
		answer("Calc$2");
		assertEquals("," + CALC + ":" + CALC + ".Calculator^Calc$2,", Setting.GetConfig("CustomeAppTitle", ""));
		longTap("Calc$2", "MoveTo", "MoveTo_Media");
		// After the move, the first category no longer holds the calculator and the second, Media,
		// does.
		String[] sorts = Setting.GetConfig("AppList", "").split("\\|");
		assertFalse(sorts[0].contains(CALC));
		assertTrue(sorts[1].startsWith("Media^") && sorts[1].contains(CALC));
		longTap("Calc$2", "DetailApp");
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.getAction());
		assertEquals("package:" + CALC, detail.getDataString());
		// The desktop shortcut takes the app's own label, Calculator, not the custom title, and
		// the list window closes.
		longTap("Calc$2", "CreateShutCut");
		assertEquals(GetText("CreateShutCutSuccess"), Desk.message());
		assertNull(Desk.frame(l, "InstalledApps"));
		assertNotNull(Desk.button(l.al, "Calculator"));

		Desk.waitThreads(() -> Desk.tapIcon(l, "MenuApplist"));
		apps = Desk.window(l, InstalledApps.class);
		// Uninstall starts an intent for package:com.example.notes and closes the list.
		longTap("Notes", "UninstallApp");
		assertEquals("package:" + NOTES, shadowOf(l).getNextStartedActivity().getDataString());
		assertNull(Desk.frame(l, "InstalledApps"));
	}

	@Test
	public void createRenameAndDeleteACategory() throws Exception {
		open();
		menu("BtnSort", "CreateSort");
		// A blank name is refused with a hint, and an existing name such as System with a failure.
		answer(" ");
		assertEquals(GetText("CreateSortTips"), Desk.message());
		menu("BtnSort", "CreateSort");
		answer("System");
		assertEquals(GetText("CreateSortFailure"), Desk.message());
		menu("BtnSort", "CreateSort");
		answer("Games");
		// A new category is appended to AppList with no apps, as "Games^".
		assertTrue(Setting.GetConfig("AppList", "").endsWith("|Games^|"));
		assertNotNull(Desk.text(apps, "Games"));
		menu("BtnSort", "UpdateSort", "Update_Games");
		answer("Play");
		assertTrue(Setting.GetConfig("AppList", "").endsWith("|Play^|"));
		// Another category's name is refused, and that category keeps its apps.
		String before = Setting.GetConfig("AppList", "");
		menu("BtnSort", "UpdateSort", "Update_Play");
		answer("System");
		assertEquals(GetText("CreateSortFailure"), Desk.message());
		// A refused rename leaves AppList exactly as it was.
		assertEquals(before, Setting.GetConfig("AppList", ""));
		menu("BtnSort", "DeleteSort", "Delete_Play");
		assertEquals(GetText("ConfirmDeleteSort"), Desk.message());
		// Deleting asks first, and confirming removes the category from the setting and from the
		// list.
		Desk.waitThreads(Desk::confirm);
		assertFalse(Setting.GetConfig("AppList", "").contains("Play"));
		assertNull(Desk.text(apps, "Play"));
	}

	@Test
	public void addAnAppToACategoryThroughThePicker() throws Exception {
		open();
		tap("System");
		// The WndUnInstalledApps item inside a category opens the app picker.
		Desk.waitThreads(() -> Desk.tapItem(apps, GetText("WndUnInstalledApps")));
		SettingShortCut picker = Desk.all(apps, SettingShortCut.class).get(0);
		MyComputerTest.settle();
		// Ticks the checkbox in whichever picker row shows Notes.
		for (AbsListView lv : Desk.all(picker, AbsListView.class))
			for (int i = 0; i < lv.getChildCount(); i++)
				if (Desk.text(lv.getChildAt(i), "Notes") != null)
					Desk.all(lv.getChildAt(i), CheckBox.class).get(0).performClick();
		Desk.waitThreads(() -> Desk.click(Desk.button(picker, GetText("Confirm"))));
		// Notes is written into the first category as pkg:class^label.
		assertTrue(Setting.GetConfig("AppList", "").split("\\|")[0].contains(NOTES + ":" + NOTES + ".Main^Notes"));
		assertTrue(Desk.all(apps, SettingShortCut.class).isEmpty());
		Desk.tapItem(apps, "Notes");
		assertEquals(NOTES, shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aResizeLaysTheMenuBarOutAtTheNewWidth() throws Exception {
		open();
		List<ImageButtonEx> buttons = Desk.all(Desk.frame(l, "InstalledApps"), ImageButtonEx.class);
		// The second-to-last ImageButtonEx in the window frame resizes the window to two pixels
		// under the screen width. The menu bar must follow the new width.
		Desk.waitThreads(() -> Desk.click(buttons.get(buttons.size() - 2)));
		assertEquals(Setting.ScreenWidth - 2, apps.getLayoutParams().width);
		assertEquals(apps.getLayoutParams().width, Desk.all(apps, AppTopMenuBar.class).get(0).getLayoutParams().width);
	}

	@Test
	public void theToolMenuSetsAndClearsTheWindowBackground() throws Exception {
		open();
		String png = Setting.BackgroundDir + "sky.png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menu("BtnTool", "AppBackground");
		SelectDir picker = Desk.all(l.al, SelectDir.class).get(0);
		MyComputerTest.settle();
		Desk.click(Desk.button(picker, GetText("Confirm")));
		// Confirming before a file is picked asks for a file.
		assertEquals(String.format(GetText("ConfirmSelectDir"), GetText("File")), Desk.message());
		// The picked picture's preview shows for 3 s from the pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Desk.tapItem(picker, "sky.png");
		ImagePreview preview = Desk.all(picker, ImagePreview.class).get(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, preview.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.INVISIBLE, preview.getVisibility());
		Desk.click(Desk.button(picker, GetText("Confirm")));
		assertEquals(png, Setting.GetConfig("AppListBg", ""));
		assertTrue(Desk.all(l.al, SelectDir.class).isEmpty());
		menu("BtnTool", "ClearAppBackground");
		// The "-" default tells a cleared value ("") apart from a missing one.
		assertEquals("", Setting.GetConfig("AppListBg", "-"));
	}
}
