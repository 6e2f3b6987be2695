/*
 * Robolectric tests of the launcher's desktop on a 480x800 dp screen, with ShadowHostWebView in
 * place of the web view. Each test gets a Launcher from Desk.start() and searches its view tree
 * l.al with Desk's finders. The tests assert on the windows, menus and started activities that
 * taps produce. The usage-notes test relies on a confirmed choice lasting across Desk.start()
 * calls within one test. Windows are found by a class-name string and closed by "Wnd_" plus that
 * name.
 */
package com.bratadex.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.bratadex.Control.AppBar;
import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.MenuButton;
import com.bratadex.Control.SideBars;
import com.bratadex.Control.StartmenuButton;
import com.bratadex.Desk;
import com.bratadex.MobileTool.Setting;
import com.bratadex.Usage;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class LauncherTest {
	@Test
	public void startShowsTheDesktop() throws Exception {
		Launcher l = Desk.start();
		// Exactly one of each bar: the count fails whether a bar is missing or doubled.
		assertEquals(1, Desk.all(l.al, AppBar.class).size());
		assertEquals(1, Desk.all(l.al, SideBars.class).size());
		assertNotNull(Desk.text(l.al, "Computer"));
		// The city prompt is looked up through Setting.GetText, so the check follows whichever
		// text table is loaded.
		assertNotNull(Desk.text(l.al, Setting.GetText("PleaseConfigCity")));
		assertNotNull(l.al.getBackground());
	}

	@Test
	public void theUsageNotesOpenAtStartUntilConfirmedWithTheBoxTicked() throws Exception {
		Launcher l = Desk.start();
		Usage u = Desk.window(l, Usage.class);
		// This first Confirm is made without ticking the box, so the launcher answers with a
		// message and keeps the notes for the next start.
		Desk.click(Desk.button(u, Setting.GetText("Confirm")));
		assertEquals(Setting.GetText("ConfirmKnowAndCheck"), Desk.message());
		// A second Desk.start() in the same test still shows the notes, so the unticked confirm
		// stored nothing.
		assertNotNull(Desk.frame(Desk.start(), "Usage"));

		Launcher again = Desk.start();
		u = Desk.window(again, Usage.class);
		// Ticks the first check box in the notes before confirming; the Desk.confirm() that
		// follows answers the confirmation this time.
		Desk.click(Desk.all(u, CheckBox.class).get(0));
		Desk.click(Desk.button(u, Setting.GetText("Confirm")));
		Desk.confirm();
		assertNull(Desk.frame(again, "Usage"));
		// The notes are gone from this launcher and from a newly started one, so the ticked
		// confirm outlives the instance.
		assertNull(Desk.frame(Desk.start(), "Usage"));
	}

	@Test
	public void eachDesktopIconOpensItsWindowMenuOrApp() throws Exception {
		Launcher l = Desk.start();
		// Pairs of desktop icon name and the window class its tap must open; the icon name labels
		// each assertion so a failure names it.
		String[][] windows = { { "DeskMyComputer", "MyComputer" }, { "DeskIE", "WindowsIE" },
				{ "DeskMusicVideo", "MusicPlayer" }, { "Search", "FindFiles" }, { "MenuApplist", "InstalledApps" },
				{ "LanguageMaster", "LanguageMaster" } };
		for (String[] w : windows) {
			Desk.tapIcon(l, w[0]);
			assertNotNull(w[0], Desk.frame(l, w[1]));
		}
		// The control panel and EasyLife icons open a menu, not a window, so an entry code is
		// picked next.
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingDesktopBg");
		assertNotNull(Desk.frame(l, "SettingDesktopBg"));
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndAboutUs");
		assertNotNull(Desk.frame(l, "AboutUs"));
		Desk.tapIcon(l, "DeskPhone");
		// The phone icon opens no window; it starts an ACTION_DIAL activity.
		assertEquals(Intent.ACTION_DIAL, shadowOf(l).getNextStartedActivity().getAction());
		Desk.tapIcon(l, "Forum");
		assertTrue(shadowOf(l).getNextStartedActivity().getDataString().contains("forum_bbs.aspx"));
	}

	@Test
	public void eachStartMenuFunctionOpensItsWindow() throws Exception {
		Launcher l = Desk.start();
		// The loop clicks row size-10+i, so these eight functions sit in the ten bottom rows,
		// above the two submenu rows. With N rows, i=0 clicks N-10 and i=7 clicks N-3; N-2 and N-1
		// are used below.
		String[] classes = { "MyComputer", "WindowsIE", "MusicPlayer", "FindFiles", "InstalledApps", "UnInstalledApps",
				"TaskManager", "LanguageMaster" };
		for (int i = 0; i < classes.length; i++) {
			l.DisplayStartMenu();
			Desk.idle();
			List<StartmenuButton> rows = Desk.all(l.al, StartmenuButton.class);
			Desk.click(rows.get(rows.size() - 10 + i));
			assertNotNull(classes[i], Desk.frame(l, classes[i]));
			// Clicking a row must also close the start menu, leaving no StartmenuButton behind.
			assertTrue(Desk.all(l.al, StartmenuButton.class).isEmpty());
		}
		// Gathers every entry code of the control panel (row N-2) and EasyLife (row N-1) submenus;
		// twelve are expected at the end.
		List<String> codes = new ArrayList<String>();
		for (String sub : new String[] { "DeskControlPanel", "DeskEasyLife" }) {
			l.DisplayStartMenu();
			List<StartmenuButton> rows = Desk.all(l.al, StartmenuButton.class);
			Desk.click(rows.get(rows.size() - (sub.equals("DeskControlPanel") ? 2 : 1)));
			for (MenuButton b : Desk.all(l.al, MenuButton.class))
				codes.add(b.menuName);
			// A desktop click closes the open submenu before the next round.
			l.DesktopClick();
		}
		for (String code : codes) {
			l.DisplayStartMenu();
			List<StartmenuButton> rows = Desk.all(l.al, StartmenuButton.class);
			// Codes starting with "WndSetting" belong to the control panel row; every other code
			// reopens the EasyLife row.
			Desk.click(rows.get(rows.size() - (code.startsWith("WndSetting") ? 2 : 1)));
			// The expected frame is the code minus its "Wnd" prefix, e.g. "WndAboutUs" gives
			// "AboutUs".
			Desk.menu(l, code);
			// Without a login the profile window asks the server, is refused and closes.
			assertTrue(code, Desk.frame(l, code.substring(3)) != null
					|| code.equals("WndUserInfo") && HostServer.requestCount("Tools/GetUserInfo.aspx") == 1);
		}
		assertEquals(12, codes.size());
	}

	@Test
	public void aWindowOpensOnceAndClosesByItsName() throws Exception {
		Launcher l = Desk.start();
		// Closing the notes first means the BaseWindow counts below see only windows this test
		// opens.
		l.CloseWindow("Wnd_Usage"); // the usage notes that open at start
		l.CreateWindow("MyComputer", "Computer", "");
		// The same name created twice must still give one frame.
		l.CreateWindow("MyComputer", "Computer", "");
		assertEquals(1, Desk.all(l.al, BaseWindow.class).size());
		l.CreateWindow("WindowsIE", "Internet", "http://127.0.0.1:1/");
		BaseWindow ie = Desk.frame(l, "WindowsIE");
		// A window created with a non-empty third argument carries "_Para_" in its Name.
		assertTrue(ie.Name.contains("_Para_"));
		// Each window closes by "Wnd_" plus its class name; after both, no BaseWindow is left.
		l.CloseWindow("Wnd_WindowsIE");
		l.CloseWindow("Wnd_MyComputer");
		assertTrue(Desk.all(l.al, BaseWindow.class).isEmpty());
	}
}
