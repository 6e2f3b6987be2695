/*
 * Exercises the desktop background window. It picks a portrait picture through the SelectDir file
 * picker, sets font size and bold, saves, and then restores defaults. Both Save and Default end in
 * Setting.ReSet, so confirmRestart answers the dialog under Desk.refusingExit and returns the
 * Launcher built from the restart intent. The picture is first written under SDCardDir so the
 * picker has a file outside the background folder.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.bratadex.Control.SelectDir;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SettingDesktopBgTest {
	private static SettingDesktopBg open(Launcher l) {
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingDesktopBg");
		return Desk.window(l, SettingDesktopBg.class);
	}

	// Taps the picker's entry (".." or a path) once the folder is listed.
	private static void pick(SelectDir sd, String entry) throws Exception {
		GridView g = Desk.all(sd, GridView.class).get(0);
		// The waitFor lambda records the found position in a one-element array, since a captured
		// local must be effectively final.
		int[] at = { -1 };
		Desk.waitFor("the app", () -> {
			// The adapter fills in asynchronously, so the loop allows a null adapter and polls
			// until the entry shows. If several entries match, the last one wins.
			for (int i = 0; g.getAdapter() != null && i < g.getCount(); i++)
				if (((SelectDir.IconifiedText) g.getItemAtPosition(i)).getText().equals(entry))
					at[0] = i;
			return at[0] != -1;
		});
		// performItemClick runs the grid's item listener with that position. Idling afterwards
		// lets the next folder listing start.
		g.performItemClick(null, at[0], at[0]);
		Desk.idle();
	}

	/**
	 * Answers the restart dialog. Setting.ReSet starts the Launcher again and ends the process
	 * with System.exit(0): a security manager turns that exit into an exception, which ReSet
	 * catches, so the test JVM lives on. Returns the Launcher started again.
	 */
	private static Launcher confirmRestart(Launcher l) {
		while (shadowOf(l).getNextStartedActivity() != null);
		assertEquals(0, Desk.refusingExit(Desk::confirm));
		Intent restart = shadowOf(l).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
		return Robolectric.buildActivity(Launcher.class, restart).setup().get();
	}

	/** In the start command's graphics mode, where picture files decode as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savePicturesAndTextStyleThenRestoreDefaults() throws Exception {
		Launcher l = Desk.start();
		File sea = new File(Setting.SDCardDir + "pics/sea.jpg");
		sea.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(sea)) {
			// A real JPEG file is needed because native graphics mode decodes it. At 48 wide and
			// 80 high it is portrait.
			Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SettingDesktopBg w = open(l);
		Desk.click(Desk.button(w, "Select")); // the first: the portrait picture
		SelectDir sd = Desk.all(w, SelectDir.class).get(0);
		// Two .. steps climb from the picker's starting folder to the one that lists SDCardDir's
		// pics folder. Entries other than .. are full paths.
		pick(sd, "..");
		pick(sd, "..");
		pick(sd, Setting.SDCardDir + "pics");
		pick(sd, sea.getPath());
		Desk.click(Desk.button(sd, "OK"));
		// A picture from outside the background folder is copied into it.
		String copy = Setting.BackgroundDir + "sea.jpg";
		assertEquals(copy, Desk.all(w, EditText.class).get(0).getText().toString());
		// Equal lengths are how the test checks that the copy holds the chosen file's data.
		assertEquals(sea.length(), new File(copy).length());
		Spinner size = Desk.all(w, Spinner.class).get(0);
		size.setSelection(8); // "18 pt"
		Desk.click(Desk.text(w, Setting.GetText("FontBoldDesc")));
		Desk.click(Desk.button(w, "Save"));
		assertEquals(Setting.GetText("ChangeBgSuccess"), Desk.message());
		Launcher restarted = confirmRestart(l);
		assertEquals(copy, Setting.GetConfig("DesktopVerticalBgImg", ""));
		assertEquals("18", Setting.GetConfig("DesktopFontSize", ""));
		assertEquals("true", Setting.GetConfig("DesktopFontBold", ""));
		// Saving also writes the picture as bg_v.jpg in the app folder, and that is the wallpaper
		// the restarted desktop shows.
		assertEquals(sea.length(), new File(Setting.CurrentAppPath + "bg_v.jpg").length());
		assertTrue(Desk.showsWallpaper(restarted, Setting.CurrentAppPath + "bg_v.jpg"));

		// Opened again, the window shows what is stored; Default puts back the bundled look.
		Desk.click(Desk.button(w, "Cancel"));
		SettingDesktopBg again = open(l);
		assertEquals(copy, Desk.all(again, EditText.class).get(0).getText().toString());
		// Position 8 is the 18 pt entry saved above.
		assertEquals(8, Desk.all(again, Spinner.class).get(0).getSelectedItemPosition());
		Desk.click(Desk.button(again, "Default"));
		assertEquals(Setting.GetText("RestoreDefaultBgSuccess"), Desk.message());
		confirmRestart(l);
		// The defaults are the bundled wallpaper resource name, size 14 and not bold.
		assertEquals("wall_480_640", Setting.GetConfig("DesktopVerticalBgImg", ""));
		assertEquals("14", Setting.GetConfig("DesktopFontSize", ""));
		assertEquals("false", Setting.GetConfig("DesktopFontBold", ""));
	}
}
