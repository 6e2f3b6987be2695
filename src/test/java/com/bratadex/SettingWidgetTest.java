/*
 * Checks SettingWidget against a widget provider registered in Robolectric's shadow
 * AppWidgetManager before the Launcher starts. The window must list the provider and keep a tick
 * when its grid rows are bound again. OK must be refused while nothing is ticked, and the ticked
 * widget must end up hosted on the desktop.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.bratadex.Launcher.Launcher;
import com.bratadex.host.ShadowHostWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class SettingWidgetTest {
	@Test
	public void theTickedWidgetIsHostedOnTheDesktop() throws Exception {
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		clock.label = "Clock";
		clock.minWidth = clock.minHeight = 100;
		clock.icon = android.R.drawable.ic_lock_idle_alarm;
		AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		shadowOf(awm).addInstalledProvider(clock);
		// The home app may bind widgets, as the device's default home app can.
		shadowOf(awm).setAllowedToBindAppWidgets(true);
		Desk.installApp("com.example.clock", "com.example.clock.Main", "Clock app");
		Launcher l = Desk.start();
		Desk.tapIcon(l, "DeskControlPanel");
		Desk.menu(l, "WndSettingWidget");
		SettingWidget w = Desk.window(l, SettingWidget.class);
		Desk.waitFor("the app", () -> Desk.text(w, "Clock") != null);
		Desk.tick(w, "Clock");
		// The rows are bound again (as on a scroll): the tick stays.
		GridView grid = Desk.all(w, GridView.class).get(0);
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		Desk.waitFor("the app", () -> !grid.isLayoutRequested());
		List<CheckBox> box = Desk.all(grid, CheckBox.class);
		assertTrue(box.get(0).isChecked());
		// Unticked, nothing is chosen.
		Desk.tick(w, "Clock");
		Desk.click(Desk.button(w, "OK"));
		// This is the window's own message for OK with nothing ticked, and no widget view gets
		// added.
		assertEquals("请先选择你要添加到桌面的小工具", Desk.message());
		assertTrue(Desk.all(l.al, AppWidgetHostView.class).isEmpty());

		Desk.tick(w, "Clock");
		Desk.click(Desk.button(w, "OK"));
		assertNull(Desk.frame(l, "SettingWidget"));
		List<AppWidgetHostView> hosted = Desk.all(l.al, AppWidgetHostView.class);
		assertEquals(1, hosted.size());
		// The hosted view's id must resolve in AppWidgetManager to the registered clock provider.
		// That shows the id was bound to the provider before it was hosted.
		assertEquals(clock.provider, awm.getAppWidgetInfo(hosted.get(0).getAppWidgetId()).provider);
	}
}
