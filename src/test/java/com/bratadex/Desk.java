/*
 * Test helper that drives the launcher through its views as a user would. It finds views by
 * walking the hierarchy, by their text, by a function code or by a window class. Clicks are
 * followed by idling the main Looper, so their posted effects are done before the caller checks.
 * It answers Robolectric's latest AlertDialog. It waits for work on other threads by polling the
 * looper or joining new threads. start clears the static state of Setting, SystemInfo and the host
 * server before StartApp builds the Launcher. Most lookups throw AssertionError instead of
 * returning null; text, icon, frame and message return null.
 */
package com.bratadex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MenuButton;
import com.bratadex.Control.WindowButton;
import com.bratadex.Launcher.ApplicationInfo;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;
import com.bratadex.host.HostServer;
import com.bratadex.host.StartApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Drives the running desktop as a user does: taps, menus and dialogs. */
public final class Desk {
	/**
	 * Starts the app as the start command does. The app's static state lives as long as the
	 * test sandbox, so what one run left in it is cleared first.
	 */
	public static Launcher start() throws Exception {
		HostServer.start();
		HostServer.reset();
		((Map<?, ?>) field(Setting.class, "cacheConfig")).clear();
		// The chained assignment sets all three login fields to "", so no user is logged in at
		// start.
		Setting.LoginUser = Setting.LoginPass = Setting.LoginNick = "";
		Setting.HasShowFlashWnd = false;
		// OphoneFlag is private and static, so it is set through reflection, with null as the
		// target.
		Field ophone = Setting.class.getDeclaredField("OphoneFlag");
		ophone.setAccessible(true);
		ophone.setInt(null, -1);
		// As Setting declares it: InitSetting narrows it on a small screen and never widens it back.
		Setting.InitSideBars = ",SideBarUserStatus,SideBarMessageTips,SideBarWeather,SideBarClock,";
		// Drops the package list cached by an earlier start.
		SystemInfo.ClearPackages();
		// As Setting declares it: each start takes the card's folder of its sandbox again.
		Setting.SDCardDir = "/";
		return StartApp.start();
	}

	/**
	 * Reads a static field only: Field.get(null) on an instance field throws NullPointerException.
	 */
	static Object field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void idle() {
		// Runs every task due now on the main looper, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	public static void longClick(View v) {
		v.performLongClick();
		idle();
	}

	/** Every view under root of that type, in drawing order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		// Pre-order, depth first: the root is added first if it matches, then each child's subtree
		// in index order. For example, a matching ViewGroup with matching children A and B gives
		// [root, A, B].
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The TextView under root showing exactly this text. */
	public static TextView text(View root, String text) {
		// Exact match on the whole text. Returns the first match in drawing order, or null.
		for (TextView tv : all(root, TextView.class))
			if (tv.getText().toString().equals(text))
				return tv;
		return null;
	}

	/** The button (an ImageButtonEx, a WindowButton, or a view holding such a text) showing this text. */
	public static View button(View root, String text) {
		// Searches in order: ImageButtonEx by its own text view, then a WindowButton holding the
		// text, then any TextView. A plain TextView is returned itself when clickable or
		// parentless; otherwise its parent is returned, as the view that takes the click.
		for (ImageButtonEx b : all(root, ImageButtonEx.class))
			if (b.GetTextView() != null && b.GetTextView().getText().toString().equals(text))
				return b;
		for (WindowButton b : all(root, WindowButton.class))
			if (text(b, text) != null)
				return b;
		TextView tv = text(root, text);
		assertNotNull("no button " + text, tv);
		return tv.isClickable() || !(tv.getParent() instanceof View) ? tv : (View) tv.getParent();
	}

	/** The desktop icon of a function code (a key of Setting.InitialDesktop()), or null. */
	public static ImageButtonEx icon(Launcher l, String code) {
		// Matches the icon whose tag's intent action is android.wincustome. plus the code; for
		// example, DeskEasyLife gives android.wincustome.DeskEasyLife.
		for (ImageButtonEx b : all(l.al, ImageButtonEx.class))
			if (b.getTag() instanceof ApplicationInfo && ("android.wincustome." + code)
					.equals(((ApplicationInfo) b.getTag()).intent.getAction()))
				return b;
		return null;
	}

	/** Taps the desktop icon of a function code. */
	public static void tapIcon(Launcher l, String code) {
		ImageButtonEx b = icon(l, code);
		assertNotNull("no desktop icon " + code, b);
		click(b);
	}

	/** Picks the item of that code in the open menus. */
	public static void menu(Launcher l, String code) {
		// Clicks the first MenuButton whose menuName equals the code. Menus opened earlier are
		// searched too, in drawing order.
		for (MenuButton b : all(l.al, MenuButton.class))
			if (code.equals(b.menuName)) {
				click(b);
				return;
			}
		throw new AssertionError("no menu item " + code);
	}

	/** The open window frame of a window class. */
	public static BaseWindow frame(Launcher l, String cls) {
		for (BaseWindow w : all(l.al, BaseWindow.class))
			if (Setting.GetWindowName(w.Name).equals("Wnd_" + cls))
				return w;
		return null;
	}

	/** The content of the open window of that class. */
	public static <T extends View> T window(Launcher l, Class<T> cls) {
		BaseWindow w = frame(l, cls.getSimpleName());
		assertNotNull("window " + cls.getSimpleName() + " is not open", w);
		// Returns the first view of that class inside the frame.
		return all(w, cls).get(0);
	}

	/** The text of the latest alert (Setting.ShowMessage and the confirmations). */
	public static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the latest alert ever recorded, which may be an older one unless clearMessages
		// ran; null when none was shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Answers the latest alert with its button (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the button and idles, so the button's handler and anything it posts have run.
		d.getButton(which).performClick();
		idle();
	}

	public static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clears the record of the alerts shown so far. */
	public static void clearMessages() {
		// Both records are reset, so message() returns null until a new alert is shown.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
	}

	/** Says words into the open speech-recognition dialog (its stand-in takes them typed) and ends. */
	public static void speak(String words) {
		// Takes the first EditText and the first Button of the latest dialog's window.
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		all(root, EditText.class).get(0).setText(words);
		click(all(root, Button.class).get(0));
	}

	/** The Launcher that took l's place after l recreated itself (e.g. the taskbar position option). */
	public static Launcher recreated(Launcher l) {
		idle();
		// Reads the private controller field of l's shadow and returns the activity it now holds.
		return (Launcher) ((org.robolectric.android.controller.ActivityController<?>) org.robolectric.util.ReflectionHelpers
				.getField(shadowOf(l), "controller")).get();
	}

	/**
	 * Runs the action with System.exit refused, so that Setting.ReSet (which starts the Launcher
	 * again and then exits) leaves the test running. Returns the status the exit asked for, or -1.
	 */
	@SuppressWarnings("removal")
	public static int refusingExit(Runnable action) {
		// Held in an array, so the anonymous SecurityManager can write it.
		int[] exit = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Leaves every other permission check empty, so the action and the later restore of
			// the old manager are not refused.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status, then throws, so System.exit does not end the JVM.
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} finally {
			// The old manager is restored even if the action throws.
			System.setSecurityManager(old);
		}
		return exit[0];
	}

	/** The edit box beside the label showing this text (TextEditView, CalendarPicker). */
	public static EditText edit(View root, String label) {
		// The label must be a TextView that is not an EditText. The box is the first EditText
		// under the label's parent; labels whose parent holds none are skipped.
		for (TextView tv : all(root, TextView.class))
			if (!(tv instanceof EditText) && tv.getText().toString().equals(label) && tv.getParent() instanceof View) {
				List<EditText> boxes = all((View) tv.getParent(), EditText.class);
				if (!boxes.isEmpty())
					return boxes.get(0);
			}
		throw new AssertionError("no edit box labelled " + label);
	}

	/** Types text into the edit box labelled label. */
	public static void type(View root, String label, String text) {
		edit(root, label).setText(text);
	}

	/**
	 * Waits (at most 20 s) for work on other threads that reports to the main looper: idles the
	 * looper until done holds.
	 */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Each pass advances the looper's clock by 10 ms, so delayed posts come due, then sleeps
		// 10 ms for real. Over 2000 passes, that gives about 20 s before timing out.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for the app's work behind a progress dialog (a thread, a page) until none shows. */
	public static void waitForProgress() throws InterruptedException {
		waitFor("the progress dialog to close", () -> {
			// False while any shown ProgressDialog is still showing.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
	}

	/**
	 * Logs in as a user does: the user centre's login window (desktop icon DeskEasyLife), the web
	 * path; answers the welcome message. The account must have been added with HostServer.addAccount.
	 */
	public static void logIn(Launcher l, String user, String password) {
		tapIcon(l, "DeskEasyLife");
		menu(l, "WndUserLogin");
		UserLogin w = window(l, UserLogin.class);
		type(w, Setting.GetText("UserNameDesc"), user);
		type(w, Setting.GetText("PasswordDesc"), password);
		// Copies the code shown in the VerifyDesc box into the InputVerifyDesc box.
		type(w, Setting.GetText("InputVerifyDesc"), edit(w, Setting.GetText("VerifyDesc")).getText().toString());
		click(button(w, Setting.GetText("BtnLogin") + "1"));
		// No wait follows, so the login must have finished by the time the click's idle returns.
		if (!Setting.IsLogin())
			throw new AssertionError("login failed: " + message());
		// Confirms the welcome alert.
		confirm();
	}

	/** Whether the desktop draws the picture file (as the app decodes it) as its wallpaper. */
	public static boolean showsWallpaper(Launcher l, String path) {
		// Compares pixels with the bitmap that Setting.fitSizeImg makes from the file.
		return l.al.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) l.al.getBackground()).getBitmap().sameAs(Setting.fitSizeImg(path));
	}

	/** The image or image button under root showing the drawable of that name (e.g. "ierefresh"). */
	public static View imageButton(View root, String drawable) {
		int id = root.getResources().getIdentifier(drawable, "drawable", "com.bratadex");
		for (ImageView iv : all(root, ImageView.class))
			if (iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() == id)
				return iv.getParent() instanceof ImageButtonEx ? (View) iv.getParent() : iv;
		throw new AssertionError("no image button " + drawable);
	}

	/** Registers an installed app, with its launcher activity, in the package manager. */
	public static void installApp(String pkg, String cls, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(pkg, cls);
		// Sets the label on the activity entry, as added or as found.
		pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		// The MAIN action with the LAUNCHER category lets queries for launchable apps find this
		// activity.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, launcher);
	}

	/** Taps the check box in the row (of a list or grid under root) that shows this text. */
	public static void tick(View root, String text) {
		TextView tv = text(root, text);
		assertNotNull("no row " + text, tv);
		// Clicks the first CheckBox in the row, meaning the parent of the text.
		click(all((View) tv.getParent(), CheckBox.class).get(0));
	}

	/** Taps the entry showing this text in a list or grid under root (a shown row). */
	public static void tapItem(View root, String text) {
		item(root, text, false);
	}

	/** Long-presses the entry showing this text in a list or grid under root. */
	public static void longTapItem(View root, String text) {
		item(root, text, true);
	}

	private static void item(View root, String text, boolean longTap) {
		for (AbsListView lv : all(root, AbsListView.class))
			for (int i = 0; i < lv.getChildCount(); i++)
				if (text(lv.getChildAt(i), text) != null) {
					// Converts the child index to an adapter position; for example, first visible
					// 5 and child 2 give position 7.
					int pos = lv.getFirstVisiblePosition() + i;
					// A long tap calls the list's long-click listener directly, with the same
					// position and id a click gets.
					if (longTap)
						lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
					else
						lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
					idle();
					return;
				}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * Does the action, waits for the threads it started (10 s at most each) and runs what they
	 * posted to the main looper.
	 */
	public static void waitThreads(Runnable action) throws InterruptedException {
		// Records the threads alive before the action, so only threads it started are joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		// Joins each new thread for up to 10 s. A thread still running after that is left alone
		// without failing; idle then runs what the threads posted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(10000);
		idle();
	}
}
