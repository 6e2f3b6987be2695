/*
 * Covers the forgotten-password window reached from the DeskEasyLife icon's menu. It registers an
 * account on HostServer, fills the e-mail and check-code boxes and presses OK. The test then
 * checks the message shown, the mail sent, the request query and whether the window closed.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Launcher.Launcher;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B4: recovering a forgotten password by e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class FindPassTest {
	private FindPass open(Launcher l) {
		// Registers alice with the e-mail address the tests look up.
		HostServer.addAccount("alice", "pw", "Ally", "女", "1990-05-04", "hi", "alice@example.com");
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndFindPass");
		return Desk.window(l, FindPass.class);
	}

	private void send(FindPass w, String email) {
		Desk.type(w, "E-mail", email);
		// The check code is copied from the box the window shows it in, so a correct code is
		// always sent.
		Desk.type(w, "Code", Desk.edit(w, "Check code").getText().toString());
		Desk.click(Desk.button(w, "OK"));
	}

	@Test
	public void sendsThePasswordToARegisteredAddress() throws Exception {
		Launcher l = Desk.start();
		FindPass w = open(l);
		assertEquals("@", Desk.edit(w, "E-mail").getText().toString());
		send(w, "alice@example.com");
		assertEquals("Your password was sent to alice@example.com.", Desk.message());
		assertEquals(Arrays.asList("alice@example.com"), HostServer.mailed());
		// The request sends ischinese=false.
		assertEquals("false", HostServer.lastQuery("Tools/FindPassword.aspx").get("ischinese"));
		// On success the window closes itself.
		assertNull(Desk.frame(l, "FindPass"));
	}

	@Test
	public void badCodeBadAddressAndUnknownAddress() throws Exception {
		Launcher l = Desk.start();
		FindPass w = open(l);
		Desk.type(w, "E-mail", "alice@example.com");
		Desk.type(w, "Code", "1");
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Please type the check code shown.", Desk.message());
		for (String bad : new String[] { "@", "alice@example", "alice example.com" }) {
			send(w, bad);
			assertEquals(bad, "The e-mail address is not valid.", Desk.message());
		}
		// A wrong code or a malformed address never reaches the server.
		assertEquals(0, HostServer.requestCount("Tools/FindPassword.aspx"));
		send(w, "bob@example.com");
		assertEquals("This e-mail address is not registered.", Desk.message());
		assertEquals(Collections.emptyList(), HostServer.mailed());
		// After a failure the window stays open so the user can try again.
		assertNotNull(Desk.frame(l, "FindPass"));
	}
}
