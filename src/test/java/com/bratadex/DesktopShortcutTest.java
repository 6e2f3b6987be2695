/*
 * Checks that desktop shortcuts for a file, a folder and a web page open the right target when
 * tapped. Each test starts a fresh desktop with Desk.start, adds the shortcut through the same
 * Launcher calls the other windows use, then clicks the new desktop button by its label. File and
 * folder shortcuts come from createFileFolder, and a path ending in "/" stands for the folder. The
 * web shortcut loads its page through the shadowed WebView served by HostServer.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Desktop icons for a file, a folder and a web page, added as My Computer and the browser add them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class DesktopShortcutTest {
	@Test
	public void fileAndFolderIconsOpenTheFileAndTheFolder() throws Exception {
		Launcher l = Desk.start();
		File note = new File(Setting.SDCardDir + "docs/note.txt");
		note.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(note)) {
			w.write("hello");
		}
		l.createFileFolder(note.getPath());
		assertEquals(Setting.GetText("CreateShutCutSuccess"), ShadowToast.getTextOfLatestToast());
		l.createFileFolder(note.getParent() + "/");
		while (shadowOf(l).getNextStartedActivity() != null);
		Desk.click(Desk.button(l.al, "note.txt"));
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(note), open.getData());
		assertEquals("text/plain", open.getType());

		// The folder opens in My Computer, which is handed the folder to browse.
		Desk.click(Desk.button(l.al, "docs"));
		assertNotNull(Desk.window(l, MyComputer.class));
		// The folder path reaches My Computer URL-encoded in its para field, so it is decoded
		// before the comparison.
		assertEquals(note.getParent() + "/", Setting.UrlDecode(Desk.frame(l, "MyComputer").para.toString()));
	}

	@Test
	public void aWebPageIconOpensThePageInTheBrowser() throws Exception {
		Launcher l = Desk.start();
		String url = HostServer.root() + "forum_info.aspx";
		// AddIEShortCut reports success with true; the third argument is passed as null here.
		assertTrue(l.AddIEShortCut("Site info", url, null));
		Desk.click(Desk.button(l.al, "Site info"));
		WebView page = Desk.all(Desk.window(l, WindowsIE.class), WebView.class).get(0);
		// Runs the queued main-thread work so the shadow WebView finishes loading the page before
		// its URL and title are read.
		Desk.idle();
		assertEquals(url, ShadowHostWebView.of(page).page().url);
		assertEquals("Info", ShadowHostWebView.of(page).page().title);
	}
}
