/*
 * Robolectric tests of the WindowsIE browser window, run against HostServer's pages through
 * ShadowHostWebView. Each test opens the window and drives it through the address box, the
 * refresh, back and forward image buttons, and the menu bar. It then checks the page title shown,
 * the address, the IEHistory, IEFavorate and IeHome config values, messages and started intents.
 * Menu items that ask for text open an AlertDialog whose view is an EditText, and they must be
 * followed by answer. Later tests cover saving the page as a picture, downloads, a ring zip from
 * the clock menu, and using a web image as wallpaper.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bratadex.Control.AppBarClock;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.TextEditView;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class WindowsIETest {
	/**
	 * Set by open, or directly by a test, and used by every helper below, so no helper may run
	 * before them.
	 */
	private Launcher l;
	private WindowsIE ie;

	private WindowsIE open() throws Exception {
		l = Desk.start();
		Desk.tapIcon(l, "DeskIE");
		return ie = Desk.window(l, WindowsIE.class);
	}

	private TextEditView address() {
		// The first TextEditView in the window is the address box.
		return Desk.all(ie, TextEditView.class).get(0);
	}

	private void go(String url) {
		address().SetText(url);
		Desk.click(Desk.imageButton(ie, "ierefresh"));
	}

	private boolean shows(String title) {
		// A page counts as shown when some view's text is the IeTitle text followed by the page
		// title.
		return Desk.text(ie, Setting.GetText("IeTitle") + title) != null;
	}

	/** Opens a menu of the browser's menu bar and picks an item. */
	private void menu(String bar, String code) {
		// bar is a text key that Setting.GetText turns into the button label. code is the menu
		// item's code, which for history and favourite entries is the entry's URL.
		Desk.click(Desk.button(ie, Setting.GetText(bar)));
		Desk.menu(l, code);
	}

	/** The box of the latest dialog. */
	private static EditText box() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is cast to EditText, so this helper suits only the text-input dialogs.
		return (EditText) shadowOf(d).getView();
	}

	private static void answer(String text) {
		// Replaces the prefilled text, then confirms the dialog.
		box().setText(text);
		Desk.confirm();
	}

	@Test
	public void goEnterAndOpenWebOpenPages() throws Exception {
		open();
		String host = HostServer.root().substring("http://".length());
		go(host + "home.aspx");
		assertEquals("http://" + host + "home.aspx", address().GetText());
		assertTrue(shows("Home"));
		// History is stored newest first, each entry followed by the marker tesufengefu.
		assertEquals("http://" + host + "home.aspx" + "tesufengefu", Setting.GetConfig("IEHistory", ""));

		// Enter opens the address as typed: one without its scheme is refused.
		address().SetText(host + "forum_bbs.aspx");
		address().GetEditText().requestFocus();
		// The key event goes through the launcher to the focused address box, and idling lets the
		// window handle it. Unlike refresh, Enter adds no scheme.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Desk.idle();
		assertEquals(Setting.GetText("UrlIsWrong"), Desk.message());
		address().SetText(HostServer.root() + "forum_bbs.aspx");
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Desk.idle();
		assertTrue(shows("Forum"));

		menu("BtnFile", "OpenWeb");
		assertEquals("http://", box().getText().toString());
		answer(host + "forum_chat.aspx");
		assertTrue(shows("Chat"));
	}

	@Test
	public void httpsAddressKeepsItsScheme() throws Exception {
		open();
		// An https form of the server root. The checks below show that refresh, OpenWeb, history,
		// favourites and SetAsHome all keep this scheme.
		String https = "https://" + HostServer.root().substring("http://".length());
		go(https + "home.aspx");
		assertEquals(https + "home.aspx", address().GetText());
		menu("BtnFile", "OpenWeb");
		answer(https + "forum_bbs.aspx");
		// Newest first: the OpenWeb page comes before the one loaded by refresh.
		assertEquals(https + "forum_bbs.aspxtesufengefu" + https + "home.aspxtesufengefu", Setting.GetConfig("IEHistory", ""));
		menu("BtnHistory", https + "home.aspx");
		assertEquals(https + "home.aspx", address().GetText());
		menu("BtnFavorate", "AddtoFavorate");
		answer("Secure home");
		go(https + "forum_info.aspx");
		// A favourite's menu code is its URL, so this reopens the saved https page after another
		// page was loaded.
		menu("BtnFavorate", https + "home.aspx");
		assertEquals(https + "home.aspx", address().GetText());
		menu("BtnFile", "SetAsHome");
		answer(https + "forum_info.aspx");
		assertEquals(https + "forum_info.aspx", Setting.GetConfig("IeHome", ""));
	}

	@Test
	public void backAndForward() throws Exception {
		open();
		go(HostServer.root() + "home.aspx");
		// clickLink follows the link on the shadowed page as a tap would, which puts it in the
		// WebView's history for ieback and iepre to step through.
		ShadowHostWebView.of(webView()).clickLink("Forum");
		Desk.idle();
		assertTrue(shows("Forum"));
		Desk.click(Desk.imageButton(ie, "ieback"));
		assertTrue(shows("Home"));
		Desk.click(Desk.imageButton(ie, "iepre"));
		assertTrue(shows("Forum"));
	}

	@Test
	public void minimiseHidesThePageAndShowBringsItBack() throws Exception {
		open();
		go(HostServer.root() + "home.aspx");
		// The minimise button is in the window frame found by name. Minimising only hides the
		// view, and ShowWindow with the Wnd_ name brings back the same view with its page still
		// loaded.
		Desk.click(Desk.imageButton(Desk.frame(l, "WindowsIE"), "windowsbutton_min"));
		assertEquals(View.INVISIBLE, ie.getVisibility());
		l.ShowWindow("Wnd_WindowsIE");
		Desk.idle();
		assertEquals(View.VISIBLE, ie.getVisibility());
		assertTrue(shows("Home"));
	}

	@Test
	public void historyKeepsTenAndClears() throws Exception {
		open();
		// Eleven loads, n=0 to 10. Only ten entries are kept, so n=0 is dropped, h[0] is n=10 and
		// h[9] is n=1.
		for (int i = 0; i <= 10; i++)
			go(HostServer.root() + "home.aspx?n=" + i);
		String[] h = Setting.GetConfig("IEHistory", "").split("tesufengefu");
		assertEquals(10, h.length);
		assertEquals(HostServer.root() + "home.aspx?n=10", h[0]);
		assertEquals(HostServer.root() + "home.aspx?n=1", h[9]);
		// Picking an entry by its URL loads it, and ClearHistory empties the config value.
		menu("BtnHistory", h[9]);
		assertEquals(h[9], address().GetText());
		menu("BtnHistory", "ClearHistory");
		assertEquals("", Setting.GetConfig("IEHistory", ""));
	}

	@Test
	public void favouriteNeedsATitle() throws Exception {
		open();
		String home = HostServer.root() + "home.aspx";
		go(home);
		menu("BtnFavorate", "AddtoFavorate");
		// The title box is prefilled with the page title.
		assertEquals("Home", box().getText().toString());
		// A blank title is refused and nothing is stored.
		answer(" ");
		assertEquals(Setting.GetText("InputWebTitleNull"), Desk.message());
		assertEquals("", Setting.GetConfig("IEFavorate", ""));
		menu("BtnFavorate", "AddtoFavorate");
		answer("My start");
		assertEquals(Setting.GetText("SaveFavorateSuccess"), Desk.message());
		// A favourite is stored as the title, the marker tesudefengefu, the URL and then the
		// marker tesufengefu.
		assertEquals("My starttesudefengefu" + home + "tesufengefu", Setting.GetConfig("IEFavorate", ""));
		menu("BtnFavorate", "AddtoFavorate");
		answer("My start"); // the same again is let be, with no message
		assertEquals(Setting.GetText("InputFavoTitleTips"), Desk.message());
		assertEquals("My starttesudefengefu" + home + "tesufengefu", Setting.GetConfig("IEFavorate", ""));
		go(HostServer.root() + "forum_bbs.aspx");
		// Loading another page first shows that the favourite really navigates back to home.
		menu("BtnFavorate", home);
		assertTrue(shows("Home"));
	}

	@Test
	public void setAsHomeAndGoHome() throws Exception {
		open();
		// With no home set yet, going home opens the page titled Home.
		menu("BtnTool", "ToHomeWebPage");
		assertTrue(shows("Home"));
		menu("BtnFile", "SetAsHome");
		answer("");
		assertEquals(Setting.GetText("IeSetHomeFailure"), Desk.message());
		String host = HostServer.root().substring("http://".length());
		menu("BtnFile", "SetAsHome");
		answer(host + "forum_info.aspx");
		assertEquals(Setting.GetText("IeSetHomeSuccess"), Desk.message());
		assertEquals("http://" + host + "forum_info.aspx", Setting.GetConfig("IeHome", ""));
		menu("BtnTool", "ToHomeWebPage");
		assertTrue(shows("Info"));
	}

	@Test
	public void newWindowOpensTheHomePageInTheBrowserApp() throws Exception {
		open();
		menu("BtnFile", "NewIeWindow");
		// NewIeWindow starts an ACTION_VIEW intent for the home URL, which shadowOf(l) records.
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Setting.GetUrl("home.aspx"), i.getDataString());
	}

	@Test
	public void shortcutToThePageOnTheDesktop() throws Exception {
		open();
		go(HostServer.root() + "forum_chat.aspx");
		menu("BtnFile", "CreateWebShortCut");
		// The shortcut name is prefilled with the page title, and an empty name is refused.
		assertEquals("Chat", box().getText().toString());
		answer("");
		assertEquals(Setting.GetText("IEShortcutFailure"), Desk.message());
		menu("BtnFile", "CreateWebShortCut");
		answer("Chat room");
		assertEquals(Setting.GetText("CreateShutCutSuccess"), Desk.message());
		// Creating the shortcut closes the browser. The desktop then has a button with the given
		// name that opens the page again.
		assertNull(Desk.frame(l, "WindowsIE"));
		Desk.click(Desk.button(l.al, "Chat room"));
		ie = Desk.window(l, WindowsIE.class);
		assertTrue(shows("Chat"));
	}

	@Test
	public void saveThePageAsAPicture() throws Exception {
		open();
		go(HostServer.root() + "home.aspx");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the window is laid out
		menu("BtnFile", "SaveAsPic");
		Desk.click(Desk.button(Desk.all(ie, SelectDir.class).get(0), Setting.GetText("Confirm")));
		String msg = Desk.message();
		// Cuts the path out of the message, from DownloadDir up to just before the last character.
		// The next line checks that the whole message is the formatted success text with that
		// path.
		String path = msg.substring(msg.indexOf(Setting.DownloadDir), msg.length() - 1);
		assertEquals(String.format(Setting.GetText("CaptureWebSuccess"), path), msg);
		// The file name is WebShot plus six word characters and .jpg. The picture's width must
		// equal the WebView's and be above zero, so a view that was never laid out fails.
		assertTrue(path.matches(".*/WebShot\\w{6}\\.jpg"));
		assertEquals(webView().getWidth(), BitmapFactory.decodeFile(path).getWidth());
		assertTrue(webView().getWidth() > 0);
	}

	@Test
	public void downloadAFileAndOpenIt() throws Exception {
		open();
		// An mp3 address offers a save directory instead of a page. Confirming it saves the file
		// in DownloadDir under the GetYMD folder.
		go(HostServer.root() + "Tools/song/QuietBand-Silence.mp3");
		Desk.click(Desk.button(Desk.all(ie, SelectDir.class).get(0), Setting.GetText("Confirm")));
		File saved = new File(Setting.DownloadDir + Setting.GetYMD() + "/QuietBand-Silence.mp3");
		String done = String.format(Setting.GetText("FileSavedSuccess"), saved.getPath());
		// The download finishes later, so the test polls until the success message appears.
		Desk.waitFor("the download", () -> done.equals(Desk.message()));
		assertEquals(16680, saved.length());
		// Confirming the success message opens the file with an intent carrying its file URI and
		// the audio/mpeg type.
		Desk.confirm();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(Uri.fromFile(saved), i.getData());
		assertEquals("audio/mpeg", i.getType());
	}

	@Test
	public void ringZipFromTheClockMenuIsUnpacked() throws Exception {
		l = Desk.start();
		// Long-clicking the clock offers AddWebRing, which opens the browser on the ring page.
		// Clicking ring1.zip and confirming the directory leads to its two sounds being unpacked
		// into CurrentAppPath.
		Desk.longClick(Desk.all(l.al, AppBarClock.class).get(0));
		Desk.menu(l, "AddWebRing");
		ie = Desk.window(l, WindowsIE.class);
		ShadowHostWebView.of(webView()).clickLink("ring1.zip");
		Desk.idle();
		Desk.click(Desk.button(Desk.all(ie, SelectDir.class).get(0), Setting.GetText("Confirm")));
		Desk.waitFor("the ring", () -> Setting.GetText("WebAlarmSetSuccess").equals(Desk.message()));
		assertEquals(16680, new File(Setting.CurrentAppPath + "oclock.mp3").length());
		assertEquals(16680, new File(Setting.CurrentAppPath + "halfclock.mp3").length());
	}

	/** In the start command's graphics mode, where picture files decode as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void webImageAsPortraitAndLandscapeWallpaper() throws Exception {
		open();
		go(HostServer.root() + "home.aspx");
		String pic = HostServer.root() + "Tools/pic/wall_480_800.jpg";
		// The picture must appear on the home page. Setting the hit-test result to it makes the
		// long click on the WebView count as a long click on that image.
		assertTrue(ShadowHostWebView.of(webView()).page().html.contains("Tools/pic/wall_480_800.jpg"));
		shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, pic));
		Desk.longClick(webView());
		Desk.menu(l, "SetAsVerticalBg");
		String dir = Setting.DownloadDir + Setting.GetYMD() + "/";
		// The portrait setting points into the dated download folder, and the launcher shows a
		// copy at bg_v.jpg in CurrentAppPath.
		Desk.waitFor("the portrait wallpaper", () -> Setting.GetConfig("DesktopVerticalBgImg", "").startsWith(dir));
		assertTrue(Desk.showsWallpaper(l, Setting.CurrentAppPath + "bg_v.jpg"));
		// A portrait picture asks before it becomes the landscape wallpaper.
		Desk.longClick(webView());
		Desk.menu(l, "SetAsHorezonBg");
		// A portrait picture used as the landscape wallpaper raises the size question, formatted
		// with the screen width and height. Confirming sets it anyway and writes bg_h.jpg.
		String ask = String.format(Setting.GetText("PictureSizeError"), Setting.ScreenWidth, Setting.ScreenHeight);
		Desk.waitFor("the size question", () -> ask.equals(Desk.message()));
		Desk.confirm();
		assertTrue(Setting.GetConfig("DesktopHorizontalBgImg", "").startsWith(dir));
		assertTrue(new File(Setting.CurrentAppPath + "bg_h.jpg").exists());
	}

	/**
	 * The first WebView in the window. Hit-test results, long clicks and link clicks target it.
	 */
	private WebView webView() {
		return Desk.all(ie, WebView.class).get(0);
	}
}
