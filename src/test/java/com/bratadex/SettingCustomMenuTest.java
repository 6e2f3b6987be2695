/*
 * Covers start menu folders made in SettingCustomMenu: naming rules, picking apps and an icon app,
 * renaming, duplicate names, deletion, and saving after apps are uninstalled. Results are checked
 * through the CustomMenuList config, a list bracketed by commas whose entries read name~icon~apps.
 * Within an entry, apps are joined by | and each is written as package:activity. The helpers
 * install apps through Desk, reach a folder's edit window from the start menu, and make the
 * launcher rescan installed apps.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.TextEditView;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SettingCustomMenuTest {
	/**
	 * These are package:activity keys in the form CustomMenuList stores them.
	 */
	private static final String MAPS = "com.example.maps:com.example.maps.Main", MAIL = "com.example.mail:com.example.mail.Main",
			CAMERA = "com.example.camera:com.example.camera.Main";

	// The app is removed; the program list, opened and closed, looks at the installed apps again.
	private static void uninstall(Launcher l, String pkg) throws Exception {
		// Removing the activity from the shadow package manager alone changes nothing on screen.
		// The program list must be opened, with its loader threads awaited, and then closed before
		// the launcher sees the change.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
		Desk.waitThreads(() -> Desk.tapIcon(l, "MenuApplist"));
		List<ImageButtonEx> buttons = Desk.all(Desk.frame(l, "InstalledApps"), ImageButtonEx.class);
		// The closing tap uses the third ImageButtonEx from the end of the InstalledApps frame. A
		// change to that frame's buttons shifts this index.
		Desk.click(buttons.get(buttons.size() - 3));
	}

	private static void name(SettingCustomMenu w, String name) {
		// The first TextEditView in the window is the folder name field.
		Desk.all(w, TextEditView.class).get(0).GetEditText().setText(name);
	}

	// The start menu's folder row offers the folder's apps and Edit.
	private static SettingCustomMenu edit(Launcher l, String folder) throws Exception {
		l.DisplayStartMenu();
		Desk.click(Desk.button(l.al, folder));
		// Seeing Maps confirms the folder row expanded before its edit entry is chosen from the
		// menu.
		assertNotNull(Desk.text(l.al, "Maps"));
		Desk.menu(l, "EditCustomMenu_" + folder);
		SettingCustomMenu w = Desk.window(l, SettingCustomMenu.class);
		// Apps load off the main thread. The numbered label 2、Mail appears only once the saved
		// choice has been restored in order, with Maps first.
		Desk.waitFor("the app", () -> Desk.text(w, "2、Mail") != null);
		return w;
	}

	@Test
	public void createEditAndDeleteAStartMenuFolder() throws Exception {
		Desk.installApp("com.example.notes", "com.example.notes.Main", "Notes");
		Desk.installApp("com.example.maps", "com.example.maps.Main", "Maps");
		Desk.installApp("com.example.mail", "com.example.mail.Main", "Mail");
		Desk.installApp("com.example.camera", "com.example.camera.Main", "Camera");
		Launcher l = Desk.start();
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingCustomMenu");
		SettingCustomMenu w = Desk.window(l, SettingCustomMenu.class);
		Desk.waitFor("the app", () -> Desk.text(w, "Mail") != null);
		// OK with no name is refused with the name hint. After a name and a single app, it is
		// refused again and asks for more apps.
		Desk.click(Desk.button(w, "OK"));
		assertEquals(Setting.GetText("CustomDirNameHint"), Desk.message());
		name(w, "Tools");
		Desk.tick(w, "Notes");
		Desk.click(Desk.button(w, "OK"));
		assertEquals(Setting.GetText("DirNameAddApps"), Desk.message());
		Desk.tick(w, "Maps");
		Desk.tick(w, "Mail");
		// Mail, third, is the folder's icon; then Notes, before it, is taken out again.
		Desk.waitFor("the app", () -> Desk.text(w, "3、Mail") != null);
		// Ticks are numbered in order: Notes 1, Maps 2, Mail 3. Ticking a numbered entry makes
		// that app the icon. Once Notes is unticked, the apps stored are Maps|Mail.
		Desk.tick(w, "3、Mail");
		Desk.tick(w, "Notes");
		Desk.click(Desk.button(w, "OK"));
		assertEquals(",Tools~" + MAIL + "~" + MAPS + "|" + MAIL + ",", Setting.GetConfig("CustomMenuList", ""));
		assertNull(Desk.frame(l, "SettingCustomMenu"));

		SettingCustomMenu e = edit(l, "Tools");
		assertEquals("Tools", Desk.all(e, TextEditView.class).get(0).GetText());
		name(e, "Work");
		Desk.click(Desk.button(e, "OK"));
		// Renaming keeps the icon and apps. The save also updates the in-memory
		// Setting.CustomMenuList, which is read here.
		assertEquals(",Work~" + MAIL + "~" + MAPS + "|" + MAIL + ",", Setting.CustomMenuList);

		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingCustomMenu");
		SettingCustomMenu other = Desk.window(l, SettingCustomMenu.class);
		name(other, "Work");
		Desk.click(Desk.button(other, "OK"));
		// A new folder may not reuse the name of an existing one, so this window is cancelled.
		assertEquals(Setting.GetText("DirNameExists"), Desk.message());
		Desk.click(Desk.button(other, "Cancel"));

		Desk.click(Desk.button(edit(l, "Work"), "Delete"));
		Desk.confirm();
		// Deleting the only folder leaves just the bracketing comma.
		assertEquals(",", Setting.GetConfig("CustomMenuList", ""));
		l.DisplayStartMenu();
		assertNull(Desk.text(l.al, "Work"));

		// A folder edited after an app before its icon app, or the icon app itself, is uninstalled.
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingCustomMenu");
		SettingCustomMenu trip = Desk.window(l, SettingCustomMenu.class);
		Desk.waitFor("the app", () -> Desk.text(trip, "Mail") != null);
		name(trip, "Trip");
		for (String app : new String[] { "Notes", "Maps", "Mail", "Camera" })
			Desk.tick(trip, app);
		Desk.waitFor("the app", () -> Desk.text(trip, "3、Mail") != null);
		Desk.tick(trip, "3、Mail");
		Desk.click(Desk.button(trip, "OK"));
		// Trip holds Notes, Maps, Mail and Camera with Mail as its icon. After Notes is
		// uninstalled, saving the edit keeps Mail as the icon and drops Notes.
		uninstall(l, "com.example.notes");
		Desk.click(Desk.button(edit(l, "Trip"), "OK"));
		assertEquals(",Trip~" + MAIL + "~" + MAPS + "|" + MAIL + "|" + CAMERA + ",", Setting.CustomMenuList);
		SettingCustomMenu e2 = edit(l, "Trip");
		// With Notes gone, Camera is third and becomes the icon. Once Camera is uninstalled as
		// well, the saved folder falls back to Maps, its first remaining app, as icon.
		Desk.tick(e2, "3、Camera");
		Desk.click(Desk.button(e2, "OK"));
		uninstall(l, "com.example.camera");
		Desk.click(Desk.button(edit(l, "Trip"), "OK"));
		assertEquals(",Trip~" + MAPS + "~" + MAPS + "|" + MAIL + ",", Setting.CustomMenuList);
	}
}
