/*
 * Checks that the launcher reacts when the newest recent task belongs to "oms.home": it schedules
 * a repeating one-second alarm aimed at AlarmOphoneHomeReceiver, and firing that alarm while the
 * home task is still newest starts the Launcher activity again. recentTask fakes the
 * ActivityManager's recent-task list.
 */
package com.bratadex.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;

import com.bratadex.Desk;
import com.bratadex.MobileTool.AlarmOphoneHomeReceiver;
import com.bratadex.host.ShadowHostWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class OPhoneTest {
	/**
	 * Replaces the recent tasks with one task whose base intent names pkg's ".Home" component,
	 * e.g. "oms.home" gives oms.home/oms.home.Home.
	 */
	static void recentTask(String pkg) {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Home"));
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		tasks.add(task);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setRecentTasks(tasks);
	}

	@Test
	public void onOPhoneBrataDexStartsTheLauncherWhichKeepsItselfInFront() throws Exception {
		recentTask("oms.home");
		Launcher l = Desk.start();
		// The alarm is picked by its 1000 ms interval; get() fails the test if no such alarm was
		// scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(l.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
				.filter(a -> a.getIntervalMs() == 1000).findFirst().get();
		assertEquals(AlarmOphoneHomeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The system's home came to the front: the second's broadcast brings the Launcher back.
		shadowOf(l).clearNextStartedActivities();
		// The task list is set again so that, when the broadcast runs, the system home is the
		// newest task.
		recentTask("oms.home");
		alarm.operation.send();
		Desk.idle();
		// Desk.idle() above lets the broadcast's work run before the next started activity is
		// read.
		assertEquals(Launcher.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}
}
