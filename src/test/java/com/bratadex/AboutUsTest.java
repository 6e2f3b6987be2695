/*
 * Tests the About window. It opens the window from the DeskEasyLife icon's menu and reads the
 * statistics text by finding the TextView that mentions Downloads. The window is checked twice:
 * once before any login, and once after an account is added to the host server and logged in.
 * After Refresh, the test checks the counts shown and the config values the refresh stored. Last,
 * it checks the update-check reply.
 */
package com.bratadex;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C1: About shows the registration status and the statistics the server counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class AboutUsTest {
	private AboutUs open(Launcher l) {
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndAboutUs");
		return Desk.window(l, AboutUs.class);
	}

	/**
	 * Returns the first TextView in drawing order whose text contains Downloads, and fails the
	 * test instead of returning null.
	 */
	private static String info(AboutUs w) {
		for (TextView tv : Desk.all(w, TextView.class))
			if (tv.getText().toString().contains("Downloads"))
				return tv.getText().toString();
		throw new AssertionError("no statistics shown");
	}

	@Test
	public void registrationStatusAndStatisticsFromTheServer() throws Exception {
		Launcher l = Desk.start();
		AboutUs w = open(l);
		// The shown text is passed as the assertion message, so a failure prints what the window
		// actually shows.
		assertTrue(info(w), info(w).endsWith("Downloads 0, installs 0, online now 0, paid 0.\n\n        You are not registered yet."));
		Desk.click(Desk.button(w, "Close"));
		// Desk.frame returns null once no open frame maps to Wnd_AboutUs, so this proves Close
		// removed the window.
		assertNull(Desk.frame(l, "AboutUs"));

		HostServer.addAccount("alice", "pw", "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.logIn(l, "alice", "pw");
		w = open(l);
		assertTrue(info(w), info(w).endsWith("\n\n        Registered to alice (Ally)."));
		// Refresh asks the server again. The counts below now include this device: it is seen by
		// its login and by this request.
		Desk.click(Desk.button(w, "Refresh"));
		// One device seen (by its login and this request), one account that paid, no downloads.
		assertTrue(info(w), info(w).contains("Downloads 0, installs 1, online now 1, paid 1."));
		// The refresh also caches its results in config: the online count, the server's version
		// and a non-empty update time.
		assertEquals("1", Setting.GetConfig("OnlineUserNum", ""));
		assertEquals(HostServer.VERSION, Setting.GetConfig("Version", ""));
		assertNotEquals("", Setting.GetConfig("OnlineUpdateTime", ""));
		Desk.click(Desk.button(w, "Check for updates"));
		// Desk.message reads the latest alert, which is the reply to the update check.
		assertEquals("You have the latest version.", Desk.message());
	}
}
