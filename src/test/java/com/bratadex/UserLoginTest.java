/*
 * Logs in through the user centre's two buttons, one for the web page and one for the web service,
 * against accounts added to the fake host. The tests check the messages shown, which endpoint was
 * called and with what query, and what Setting and the stored config hold afterwards. Input checks
 * are shown to fail before any request is sent.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Control.SideBarUserStatus;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B1: logging in from the user centre, by the web page and by the web service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class UserLoginTest {
	// Its Base64 holds '+', which only arrives whole when the app URL-encodes it.
	static final String PASS = "se>cret";

	/**
	 * Fills the user name and password and copies the shown check code, but leaves the window
	 * unsubmitted so the caller picks the login button.
	 */
	private UserLogin open(Launcher l, String user, String pass) {
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndUserLogin");
		UserLogin w = Desk.window(l, UserLogin.class);
		Desk.type(w, "User name", user);
		Desk.type(w, "Password", pass);
		Desk.type(w, "Code", Desk.edit(w, "Check code").getText().toString());
		return w;
	}

	@Test
	public void webLoginSignsInRemembersAndShowsTheNick() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("alice", PASS, "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.click(Desk.button(open(l, "alice", PASS), "Log in1"));
		assertEquals("Welcome, Ally!", Desk.message());
		assertEquals(1, HostServer.requestCount("Tools/Login.aspx"));
		// The web page login sends Setting.GetSystemInfo() in its "info" query parameter.
		assertEquals(Setting.GetSystemInfo(), HostServer.lastQuery("Tools/Login.aspx").get("info"));
		assertEquals("alice", Setting.LoginUser);
		// The user name and password are stored in encoded form. The password's stored value holds
		// '+', so it matching proves the password reached the host intact.
		assertEquals("YWxpY2U=", Setting.GetConfig("LoginUser", ""));
		assertEquals("c2U+Y3JldA==", Setting.GetConfig("LoginPass", ""));
		assertNull(Desk.frame(l, "UserLogin"));
		assertNotNull(Desk.text(Desk.all(l.al, SideBarUserStatus.class).get(0), "Ally"));
	}

	@Test
	public void webLoginWithoutANickSignsIn() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("carol", PASS, "", "女", "1990-05-04", "hi", "carol@example.com");
		Desk.click(Desk.button(open(l, "carol", PASS), "Log in1"));
		// An empty nick still signs in, and the welcome then has nothing between the comma and the
		// '!'.
		assertEquals("Welcome, !", Desk.message());
		assertEquals("carol", Setting.LoginUser);
	}

	@Test
	public void webLoginErrorsKeepTheWindowOpen() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("alice", PASS, "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.click(Desk.button(open(l, "bob", PASS), "Log in1"));
		assertEquals("Unknown user name. Login failed.", Desk.message());
		// After a failed login the window stays open, so it can be filled again.
		UserLogin w = Desk.window(l, UserLogin.class);
		Desk.type(w, "User name", "alice");
		Desk.type(w, "Password", "wrong");
		Desk.type(w, "Code", Desk.edit(w, "Check code").getText().toString());
		Desk.click(Desk.button(w, "Log in1"));
		assertEquals("Wrong password. Login failed.", Desk.message());
		assertFalse(Setting.IsLogin());
		// A failed login leaves the user logged out and stores no user name.
		assertEquals("", Setting.GetConfig("LoginUser", ""));
	}

	@Test
	public void serviceLoginSignsInAndReportsTheSystem() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("alice", PASS, "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.click(Desk.button(open(l, "alice", "wrong"), "Log in2"));
		// The service login runs behind a progress dialog, and waitForProgress waits until it
		// finishes.
		Desk.waitForProgress();
		assertEquals("Wrong password. Login failed.", Desk.message());
		Desk.click(Desk.button(open(l, "alice", PASS), "Log in2"));
		Desk.waitForProgress();
		assertEquals("Welcome, Ally!", Desk.message());
		assertEquals("alice", Setting.LoginUser);
		assertEquals("QWxseQ==", Setting.GetConfig("LoginNick", ""));
		// Four service requests over two attempts, with no page requests, means each service login
		// makes two calls.
		assertEquals(4, HostServer.requestCount("Tools/WebService.aspx"));
		assertEquals(0, HostServer.requestCount("Tools/Login.aspx"));
		// The service requests carry system info too, and this form holds the "|old_" part.
		assertTrue(HostServer.lastQuery("Tools/WebService.aspx").get("info").contains("|old_"));
		assertNull(Desk.frame(l, "UserLogin"));
	}

	@Test
	public void inputChecksStopBeforeTheServer() throws Exception {
		Launcher l = Desk.start();
		UserLogin w = open(l, "alice", PASS);
		String code = Desk.edit(w, "Check code").getText().toString();
		// Prefixing "x" makes the typed code differ from the shown one.
		Desk.type(w, "Code", "x" + code);
		Desk.click(Desk.button(w, "Log in1"));
		assertEquals("Please type the check code shown.", Desk.message());
		// Each case types a correct code: empty fields, a quote in the user name and a space in
		// the password are each refused.
		String[][] cases = { { "", PASS, "Please enter the user name." }, { "alice", "", "Please enter the password." },
				{ "'alice", PASS, "The user name holds characters that are not allowed." },
				{ "alice", "pa ss", "The password holds characters that are not allowed." } };
		for (String[] c : cases) {
			Desk.type(w, "User name", c[0]);
			Desk.type(w, "Password", c[1]);
			Desk.type(w, "Code", Desk.edit(w, "Check code").getText().toString());
			Desk.click(Desk.button(w, "Log in2"));
			assertEquals(c[2], Desk.message());
		}
		// None of the refused attempts sent any request to the host.
		assertTrue(HostServer.requests().isEmpty());
	}
}
