/*
 * Checks that SettingDesktopIcon offers installed apps and functions not yet on the desktop.
 * Ticked entries must become desktop icons that open, and must no longer be offered afterwards.
 * Forum is first removed from the desktop through its long-press menu, so there is a function to
 * add back.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SettingDesktopIconTest {
	@Test
	public void pickedAppAndFunctionBecomeDesktopIconsThatOpen() throws Exception {
		Desk.installApp("com.example.notes", "com.example.notes.Main", "Notes");
		Launcher l = Desk.start();
		// Each function is on a fresh desktop: a long press takes the Forum function off.
		Desk.longClick(Desk.icon(l, "Forum"));
		Desk.menu(l, "DeleteIcon");
		assertNull(Desk.icon(l, "Forum"));
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingDesktopIcon");
		SettingDesktopIcon w = Desk.window(l, SettingDesktopIcon.class);
		Desk.waitFor("the app", () -> Desk.text(w, "Notes") != null && Desk.text(w, "Forum") != null);
		// Computer is already on the desktop, so the list must leave it out.
		assertNull("functions on the desktop are not offered", Desk.text(w, "Computer"));
		Desk.tick(w, "Notes");
		Desk.tick(w, "Forum");
		Desk.click(Desk.button(w, "OK"));
		assertNull(Desk.frame(l, "SettingDesktopIcon"));

		while (shadowOf(l).getNextStartedActivity() != null);
		Desk.click(Desk.button(l.al, "Notes"));
		// The app icon starts the app's launch activity. The Forum function opens a web page with
		// ACTION_VIEW instead.
		assertEquals("com.example.notes.Main", shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		Desk.tapIcon(l, "Forum");
		Intent forum = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertTrue(forum.getDataString().contains("/forum_bbs.aspx"));

		// What is on the desktop now is no longer offered.
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingDesktopIcon");
		SettingDesktopIcon again = Desk.window(l, SettingDesktopIcon.class);
		// Waiting for BrataDex shows the list has finished loading, so the missing entries are
		// really left out and not just still loading.
		Desk.waitFor("the app", () -> Desk.text(again, "BrataDex") != null);
		assertNull(Desk.text(again, "Notes"));
		assertNull(Desk.text(again, "Forum"));
	}
}
