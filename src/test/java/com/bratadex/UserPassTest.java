/*
 * Robolectric tests of the change-password window. Each test registers an account on HostServer,
 * logs in, opens UserPass from the DeskEasyLife icon's menu, fills the fields and checks three
 * things: the message, the account HostServer then holds, and the values Setting keeps. The first
 * test follows a successful change. The second runs through the input checks that must stop the
 * request before it reaches the server, then tries a change the server refuses.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B2: changing the password from the user centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class UserPassTest {
	/**
	 * Registers the account before logging in, because sign-in needs a stored account. The
	 * password "old" is what the refused-change test later expects Setting.LoginPass to still
	 * hold.
	 */
	private UserPass open(Launcher l) throws Exception {
		HostServer.addAccount("alice", "old", "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.logIn(l, "alice", "old");
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndUserPass");
		return Desk.window(l, UserPass.class);
	}

	private void fill(UserPass w, String pass, String pass1) {
		Desk.type(w, "New password", pass);
		Desk.type(w, "Confirm", pass1);
		// The window shows its own check code. Copying it into Code makes that check pass, so only
		// the password fields decide the outcome.
		Desk.type(w, "Code", Desk.edit(w, "Check code").getText().toString());
	}

	@Test
	public void changesThePasswordOnTheServerAndInTheApp() throws Exception {
		Launcher l = Desk.start();
		UserPass w = open(l);
		assertEquals("alice", Desk.edit(w, "User name").getText().toString());
		// The user name is shown but disabled, so only the password fields are typed.
		assertFalse(Desk.edit(w, "User name").isEnabled());
		// A '>' in the password passes the input check, unlike the leading quote that the other
		// test refuses.
		fill(w, "se>cret", "se>cret");
		Desk.click(Desk.button(w, "OK"));
		assertEquals("The password of alice was changed.", Desk.message());
		// The server and the saved config hold the same encoded string, while Setting.LoginPass
		// holds the plain text.
		assertEquals("c2U+Y3JldA==", HostServer.account("alice").pass);
		assertEquals("se>cret", Setting.LoginPass);
		assertEquals("c2U+Y3JldA==", Setting.GetConfig("LoginPass", ""));
		// A successful change closes the window.
		assertNull(Desk.frame(l, "UserPass"));
	}

	@Test
	public void inputChecksAndARefusedChange() throws Exception {
		Launcher l = Desk.start();
		UserPass w = open(l);
		fill(w, "new", "new");
		// Prefixing a 0 makes the code differ from the one shown while the passwords are valid, so
		// only the code check fails.
		Desk.type(w, "Code", "0" + Desk.edit(w, "Check code").getText());
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Please type the check code shown.", Desk.message());
		// Each row is the new password, its confirmation and the expected message. fill copies the
		// right code again each time, so only the rule under test fails.
		String[][] cases = { { "", "", "Please enter the password." },
				{ "'new", "'new", "The password holds characters that are not allowed." },
				{ "new", "neu", "The two passwords are not the same." } };
		for (String[] c : cases) {
			fill(w, c[0], c[1]);
			Desk.click(Desk.button(w, "OK"));
			assertEquals(c[2], Desk.message());
		}
		// None of the refused inputs reached the password endpoint.
		assertEquals(0, HostServer.requestCount("Tools/UpdatePassword.aspx"));
		// The password was changed on another device: the server refuses the old one.
		HostServer.addAccount("alice", "elsewhere", "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		fill(w, "new", "new");
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Could not change the password.", Desk.message());
		// On a refusal the app keeps its old password, leaves the window open and clears the typed
		// code.
		assertEquals("old", Setting.LoginPass);
		assertNotNull(Desk.frame(l, "UserPass"));
		assertEquals("", Desk.edit(w, "Code").getText().toString());
	}
}
