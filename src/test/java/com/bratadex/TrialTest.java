/*
 * Each test starts a launcher with zero trial credits, kept under the "TryCorn" config key, and no
 * login. The weather tile's menu actions are gated by credits or by login. Results are read from
 * the launcher's message, the latest toast, the stored config and which windows are open.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Control.SideBarWeather;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The trial and login gates of the weather tile, and the registration prompt they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class TrialTest {
	/**
	 * A plain click, not a long-click, opens the weather tile's menu. The codes are then picked in
	 * order.
	 */
	static void weatherMenu(Launcher l, String... codes) {
		Desk.click(Desk.all(l.al, SideBarWeather.class).get(0));
		for (String code : codes)
			Desk.menu(l, code);
	}

	@Test
	public void withoutCreditsTheCityChoiceWaitsForTheTrialPrompt() throws Exception {
		Launcher l = Desk.start();
		weatherMenu(l, "RegionSetting", "ChinaCitys");
		UserPreRegist prompt = Desk.window(l, UserPreRegist.class);
		// The prompt's help text is RegistHelp formatted with the 0 credits left.
		assertNotNull(Desk.text(prompt, String.format(Setting.GetText("RegistHelp"), 0)));
		assertNull(Desk.frame(l, "WeatherCity"));

		// With no credits, Try only shows a message, and neither the prompt nor the city window
		// changes.
		Desk.click(Desk.button(prompt, "Try"));
		assertEquals("You have no trial uses left. Please register.", Desk.message());
		assertNotNull(Desk.frame(l, "UserPreRegist"));
		assertNull(Desk.frame(l, "WeatherCity"));

		// The offer wall earns nothing.
		Desk.click(Desk.button(prompt, "Get trial credits"));
		assertEquals(0, l.getTryCorn());

		// Credits as the app keeps them: the prompt's Try now spends one and goes on.
		Setting.SetConfig("TryCorn", "2");
		Desk.click(Desk.button(prompt, "Try"));
		assertNull(Desk.frame(l, "UserPreRegist"));
		// Try spends one credit, taking "2" to "1", then closes the prompt and opens the city
		// window.
		assertEquals("1", Setting.GetConfig("TryCorn", ""));
		assertEquals("Trial: 1 uses left.", ShadowToast.getTextOfLatestToast());
		assertNotNull(Desk.frame(l, "WeatherCity"));
	}

	@Test
	public void eachManualUpdateSpendsOneCreditUntilNoneAreLeft() throws Exception {
		Launcher l = Desk.start();
		assertEquals(0, l.getTryCorn());
		Setting.SetConfig("TryCorn", "1");
		weatherMenu(l, "UpdateWeather");
		// The credit is spent before the city check. The last one goes even though the update then
		// stops with "Please select a city first".
		assertEquals("0", Setting.GetConfig("TryCorn", ""));
		assertEquals("Trial: 0 uses left.", ShadowToast.getTextOfLatestToast());
		assertEquals("Please select a city first.", Desk.message());
		assertNull(Desk.frame(l, "UserPreRegist"));

		Desk.clearMessages();
		weatherMenu(l, "UpdateWeather");
		// At zero credits the prompt opens instead of a message, and the count stays at "0" rather
		// than going below it.
		assertNotNull(Desk.frame(l, "UserPreRegist"));
		assertNull(Desk.message());
		assertEquals("0", Setting.GetConfig("TryCorn", ""));

		// Register on the prompt (an English UI) opens the registration window.
		Desk.click(Desk.button(Desk.window(l, UserPreRegist.class), "Register"));
		assertNull(Desk.frame(l, "UserPreRegist"));
		assertNotNull(Desk.frame(l, "UserReg"));
	}

	@Test
	public void autoUpdateToggleNeedsLogin() throws Exception {
		Launcher l = Desk.start();
		weatherMenu(l, "AllowAutoUpdate");
		// Without login the toggle is refused. The stored flag still reads "true", which is also
		// the default passed in.
		assertEquals(Setting.GetText("RegistAlarm"), Desk.message());
		assertEquals("true", Setting.GetConfig("AllowWeatherAutoUpdate", "true"));

		HostServer.addAccount("tom", "secret", "Tom", "1", "2000-01-01", "", "tom@mail.example");
		Desk.logIn(l, "tom", "secret");
		weatherMenu(l, "AllowAutoUpdate");
		// Once logged in, the same item switches auto update off and stores "false".
		assertEquals(Setting.GetText("SetWeatherAutoToNo"), Desk.message());
		assertEquals("false", Setting.GetConfig("AllowWeatherAutoUpdate", ""));
		// Logged in, the city choice costs no credit.
		weatherMenu(l, "RegionSetting", "WorldCitys");
		assertNotNull(Desk.frame(l, "WeatherCity"));
		assertNull(Desk.frame(l, "UserPreRegist"));
	}
}
