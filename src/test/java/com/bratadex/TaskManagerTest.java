/*
 * Reports one running process for an installed app, then opens the task manager from the My
 * Computer window's taskbar button. It finds the app's row by its label text. The row's open
 * button must launch the package, and its close button must ask the ActivityManager to end that
 * package's background processes.
 */
package com.bratadex;

import static com.bratadex.InstalledAppsTest.NOTES;
import static com.bratadex.MobileTool.Setting.GetText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratadex.Control.RunningAppButton;
import com.bratadex.Launcher.Launcher;
import com.bratadex.host.ShadowHostWebView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class TaskManagerTest {
	@Test
	public void listsARunningAppAndSwitchesToOrEndsIt() throws Exception {
		InstalledAppsTest.install(NOTES, "Notes");
		Launcher l = Desk.start();
		ActivityManager am = (ActivityManager) l.getSystemService(Context.ACTIVITY_SERVICE);
		// The process list is set before the task manager opens, so its first listing already
		// holds the app.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(NOTES, 4242, new String[] { NOTES })));
		Desk.tapIcon(l, "DeskMyComputer");
		Desk.longClick(Desk.all(l.al, RunningAppButton.class).get(0));
		Desk.menu(l, "TaskManage");
		TaskManager tm = Desk.window(l, TaskManager.class);
		// Lets the list finish loading before its rows are searched.
		MyComputerTest.settle();
		View row = null;
		for (TextView tv : Desk.all(tm, TextView.class))
			if (tv.getText().toString().startsWith("Notes\n" + NOTES + " "))
				row = (View) tv.getParent();
		assertNotNull(row);

		Desk.click(Desk.button(row, GetText("MenuOpenApp")));
		assertEquals(NOTES, shadowOf(l).getNextStartedActivity().getComponent().getPackageName());
		Desk.click(Desk.button(row, GetText("ButtonClose")));
		// The shadow's getBackgroundPackage records the package last passed to
		// killBackgroundProcesses.
		assertEquals(NOTES, shadowOf(am).getBackgroundPackage());
	}
}
