/*
 * Installs a Notes app and opens the uninstalled-apps window from the start menu. It checks that
 * the item menu runs the app's launcher activity. It also checks that uninstalling asks for
 * confirmation and then sends the platform's delete request for the package.
 */
package com.bratadex;

import static com.bratadex.InstalledAppsTest.NOTES;
import static com.bratadex.MobileTool.Setting.GetText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratadex.Launcher.Launcher;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class UnInstalledAppsTest {
	@Test
	public void runOrUninstallAnAppAfterConfirming() throws Exception {
		InstalledAppsTest.install(NOTES, "Notes");
		Launcher l = Desk.start();
		l.DisplayStartMenu();
		// The button click starts background work, so it runs inside waitThreads, which waits for
		// those threads before the window is looked up.
		Desk.waitThreads(() -> Desk.click(Desk.button(l.al, GetText("WndUnInstalledApps"))));
		UnInstalledApps apps = Desk.window(l, UnInstalledApps.class);
		MyComputerTest.settle();
		Desk.tapItem(apps, "Notes");
		Desk.menu(l, "ExecuteApp");
		// Running the app starts its activity named NOTES + ".Main".
		assertEquals(NOTES + ".Main", shadowOf(l).getNextStartedActivity().getComponent().getClassName());

		Desk.tapItem(apps, "Notes");
		Desk.menu(l, "UninstallApp");
		assertEquals(GetText("ConfirmUninstallApp"), Desk.message());
		Desk.confirm();
		Intent delete = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// After Confirm, the started intent is ACTION_DELETE with a "package:" URI, the platform's
		// request to uninstall a package.
		assertEquals("package:" + NOTES, delete.getDataString());
	}
}
