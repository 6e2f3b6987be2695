package com.bratadex.Launcher;

import static org.junit.Assert.*;

import com.bratadex.Control.AppBar;
import com.bratadex.Control.SideBars;
import com.bratadex.Desk;
import com.bratadex.MyComputer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class LauncherTest {
	@Test
	public void startShowsTheDesktopAndAnIconOpensItsWindow() throws Exception {
		Launcher l = Desk.start();
		assertEquals(1, Desk.all(l.al, AppBar.class).size());
		assertEquals(1, Desk.all(l.al, SideBars.class).size());
		assertNotNull(Desk.text(l.al, "Computer"));
		Desk.tapIcon(l, "DeskMyComputer");
		assertNotNull(Desk.window(l, MyComputer.class));
	}
}
