/*
 * Robolectric tests of the side-bar weather tile. A logged-in user opens the tile's menu, chooses
 * RegionSetting and then a China or world city list. WeatherCity then shows three grids; the user
 * picks a province, city and district and confirms, and the tile shows the forecast from
 * HostServer. The China test also steps the tile through three days and checks the query sent to
 * Tools/GetWeather.aspx. The world test covers OK with nothing picked, the city grid being
 * refilled when the province changes, and a cancelled confirmation.
 */
package com.bratadex;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.GridView;

import com.bratadex.Control.SideBarWeather;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J9 and C3: the weather tile, its city chosen in WeatherCity from the China or world list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class WeatherTest {
	/**
	 * Set by openCities and read by assertShows and the tile clicks, so openCities must run first.
	 */
	private SideBarWeather tile;

	private WeatherCity openCities(Launcher l, String list) throws Exception {
		HostServer.addAccount("alice", "pw", "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.logIn(l, "alice", "pw");
		// The first SideBarWeather under l.al. A freshly registered account has no weather city,
		// so the tile starts with the no-city text.
		tile = Desk.all(l.al, SideBarWeather.class).get(0);
		assertNotNull(Desk.text(tile, "No city set"));
		Desk.click(tile);
		Desk.menu(l, "RegionSetting");
		Desk.menu(l, list);
		return Desk.window(l, WeatherCity.class);
	}

	/** Taps the entry of that name in the province (0), city (1) or district (2) grid. */
	private static void pick(WeatherCity w, int grid, String name) {
		// Grids are taken in view order, so the index selects province, city or district. Each
		// item is a Map whose "Name" must match exactly.
		GridView gv = Desk.all(w, GridView.class).get(grid);
		for (int i = 0; i < gv.getCount(); i++)
			if (name.equals(((Map<?, ?>) gv.getItemAtPosition(i)).get("Name"))) {
				// performItemClick with a freshly built row view runs the grid's item listener as
				// a tap would. Idling lets the next grid fill before the following pick.
				gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
				Desk.idle();
				return;
			}
		// Reached only when no item's Name equals the given name.
		throw new AssertionError("no entry " + name);
	}

	private void assertShows(String... texts) {
		for (String t : texts)
			assertNotNull("tile does not show " + t, Desk.text(tile, t));
	}

	/**
	 * The English full weekday of today plus the offset; on a Monday, day(1) gives "Tuesday". Each
	 * forecast on the tile must carry this label.
	 */
	private static String day(int plus) {
		return LocalDate.now().plusDays(plus).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
	}

	@Test
	public void chinaCityGivesThreeDaysOfWeather() throws Exception {
		Launcher l = Desk.start();
		WeatherCity w = openCities(l, "ChinaCitys");
		pick(w, 0, "北京");
		pick(w, 1, "北京");
		pick(w, 2, "北京");
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Use 北京 as your weather city?", Desk.message());
		Desk.confirm();
		assertNull(Desk.frame(l, "WeatherCity"));
		// The confirmed district name is saved under WeatherCity_id0.
		assertEquals("北京", Setting.GetConfig("WeatherCity_id0", ""));
		assertShows("北京", day(0), "晴", "北风3-4级", "-3~8℃");
		// The NextTodayWeather and AfterTodayWeather menu items switch the tile to the forecasts
		// labelled day(1) and day(2).
		Desk.click(tile);
		Desk.menu(l, "NextTodayWeather");
		assertShows(day(1), "晴转多云", "微风", "-1~10℃");
		Desk.click(tile);
		Desk.menu(l, "AfterTodayWeather");
		assertShows(day(2), "多云", "南风2级", "0~9℃");

		// The request carries the device info and phone as Setting builds them (Base64, URL-encoded).
		Map<String, String> q = HostServer.lastQuery("Tools/GetWeather.aspx");
		assertEquals("北京", q.get("city"));
		// info must decode from Base64 to exactly what GetDeviceOrgInfo builds. Those
		// '|'-separated fields include the logged-in user name and password.
		assertEquals(Setting.GetDeviceOrgInfo(), new String(Base64.getDecoder().decode(q.get("info")), StandardCharsets.UTF_8));
		assertTrue(Setting.GetDeviceOrgInfo().startsWith("android|1.0|english|true|alice|pw|android_"));
		assertEquals(Setting.GetPhoneNumber(), q.get("mobile"));
		assertEquals(Setting.GetSystemInfo(), q.get("sysinfo"));
	}

	@Test
	public void worldCityAndTheChecks() throws Exception {
		Launcher l = Desk.start();
		WeatherCity w = openCities(l, "WorldCitys");
		// OK before any pick gives the select-first message and opens no question.
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Please select a city first.", Desk.message());
		pick(w, 0, "Japan");
		pick(w, 1, "Tokyo");
		// Japan and Tokyo leave two districts. Picking another province next only succeeds if the
		// city grid has been refilled with that province's cities.
		assertEquals(2, Desk.all(w, GridView.class).get(2).getCount());
		pick(w, 0, "United Kingdom");
		pick(w, 1, "London");
		pick(w, 2, "London");
		Desk.click(Desk.button(w, "OK"));
		// Answering the question with the negative button sends no weather request. The second OK
		// is then confirmed, and the request is sent.
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, HostServer.requestCount("Tools/GetWeather.aspx"));
		Desk.click(Desk.button(w, "OK"));
		Desk.confirm();
		assertShows("London", day(0), "Light rain", "SW 15 km/h", "7~11℃");
	}
}
