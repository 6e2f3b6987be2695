package com.bratadex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MenuButton;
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
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
		Setting.LoginUser = Setting.LoginPass = Setting.LoginNick = "";
		Setting.HasShowFlashWnd = false;
		SystemInfo.ClearPackages();
		// The sandbox's memory card is in, so the app's files go there and not under the host's
		// "/" (the app's SDCardDir without a card); its folder is taken again at each start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting.SDCardDir = "/";
		return StartApp.start();
	}

	static Object field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void idle() {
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
		for (TextView tv : all(root, TextView.class))
			if (tv.getText().toString().equals(text))
				return tv;
		return null;
	}

	/** The button (an ImageButtonEx, or a view holding such a text) whose text is this. */
	public static View button(View root, String text) {
		for (ImageButtonEx b : all(root, ImageButtonEx.class))
			if (b.GetTextView() != null && b.GetTextView().getText().toString().equals(text))
				return b;
		TextView tv = text(root, text);
		assertNotNull("no button " + text, tv);
		return tv.isClickable() || !(tv.getParent() instanceof View) ? tv : (View) tv.getParent();
	}

	/** Taps the desktop icon of a function code (a key of Setting.InitialDesktop()). */
	public static void tapIcon(Launcher l, String code) {
		for (ImageButtonEx b : all(l.al, ImageButtonEx.class))
			if (b.getTag() instanceof ApplicationInfo && ("android.wincustome." + code)
					.equals(((ApplicationInfo) b.getTag()).intent.getAction())) {
				click(b);
				return;
			}
		throw new AssertionError("no desktop icon " + code);
	}

	/** Picks the item of that code in the open menus. */
	public static void menu(Launcher l, String code) {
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
		return all(w, cls).get(0);
	}

	/** The text of the latest alert (Setting.ShowMessage and the confirmations). */
	public static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Answers the latest alert with its button (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		idle();
	}

	public static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clears the record of the alerts shown so far. */
	public static void clearMessages() {
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
	}

	/** Registers an installed app, with its launcher activity, in the package manager. */
	public static void installApp(String pkg, String cls, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, launcher);
	}

	/**
	 * Waits, at most 10 s, until done holds: the app's background threads run on while the main
	 * looper is idled 10 ms at a time (posted and delayed messages are delivered).
	 */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Taps the check box in the row (of a list or grid under root) that shows this text. */
	public static void tick(View root, String text) {
		TextView tv = text(root, text);
		assertNotNull("no row " + text, tv);
		click(all((View) tv.getParent(), CheckBox.class).get(0));
	}
}
