package com.bratadex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

	/**
	 * Starts the app as on a phone with its memory card in: Setting.SDCardDir is then the
	 * sandbox's external storage folder.
	 */
	public static Launcher startWithCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting.SDCardDir = "/";
		return start();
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
					int pos = lv.getFirstVisiblePosition() + i;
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
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(10000);
		idle();
	}
}
