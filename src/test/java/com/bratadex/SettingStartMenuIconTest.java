/*
 * Checks the start menu app picker. Saving needs a logged-in user, at most ten apps are kept, and
 * Restore empties the list. The picks are stored in StartMenuAppList as package:activity entries,
 * each ending in ^, in a list bracketed by commas.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SettingStartMenuIconTest {
	private static SettingStartMenuIcon open(Launcher l) throws Exception {
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingStartMenuIcon");
		SettingStartMenuIcon w = Desk.window(l, SettingStartMenuIcon.class);
		Desk.waitFor("the app", () -> Desk.text(w, "BrataDex") != null);
		return w;
	}

	@Test
	public void saveNeedsLoginThenKeepsTenAppsAndRestoreEmptiesTheList() throws Exception {
		// Installs eleven apps, App 0 to App 10, one more than the picker keeps.
		for (int i = 0; i <= 10; i++)
			Desk.installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
		Launcher l = Desk.start();
		SettingStartMenuIcon w = open(l);
		Desk.tick(w, "App 0");
		Desk.click(Desk.button(w, "OK"));
		assertEquals(Setting.GetText("RegistAlarm"), Desk.message());
		// The refused save stores nothing.
		assertEquals("", Setting.GetConfig("StartMenuAppList", ""));

		// The refusal opened the login window; log in with an account of the server.
		assertNotNull(Desk.frame(l, "UserLogin"));
		HostServer.addAccount("alice", "secret7", "Alice", "1", "1990/01/01", "", "alice@example.com");
		Desk.logIn(l, "alice", "secret7");
		assertNotNull(Desk.frame(l, "SettingStartMenuIcon"));

		// App 0 is still ticked from before the login, so Apps 1 to 9 make ten. Ticking App 10
		// then brings the limit notice and is not kept.
		for (int i = 1; i <= 10; i++)
			Desk.tick(w, "App " + i);
		assertEquals(Setting.GetText("StartMenTenAppNotice"), Desk.message());
		Desk.click(Desk.button(w, "OK"));
		String saved = Setting.GetConfig("StartMenuAppList", "");
		// The leading comma gives split an empty first piece, and trailing empties are dropped, so
		// 11 pieces mean ten apps.
		assertEquals(11, saved.split(",").length);
		assertTrue(saved.contains(",com.example.app9:com.example.app9.Main^,"));
		assertFalse(saved.contains("app10"));
		assertNull(Desk.frame(l, "SettingStartMenuIcon"));
		l.DisplayStartMenu();
		assertNotNull(Desk.text(l.al, "App 9"));

		Desk.click(Desk.button(open(l), "Restore"));
		Desk.confirm();
		// The default x shows the key is present and empty rather than missing.
		assertEquals("", Setting.GetConfig("StartMenuAppList", "x"));
		l.DisplayStartMenu();
		assertNull(Desk.text(l.al, "App 9"));
	}
}
