/*
 * Logs a fake account in and opens the profile window through the EasyLife desktop icon's menu.
 * The tests read the fields that were filled from the host, edit them, and check what the host
 * account, Setting and the side bar hold after a save. The refusal cases check that bad input and
 * a missing login never send an update request to the host.
 */
package com.bratadex;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.widget.Spinner;

import com.bratadex.Control.SideBarUserStatus;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostAccounts;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** B3: viewing and changing the profile from the user centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class UserInfoTest {
	/**
	 * The window is reached through the EasyLife desktop icon's menu, and Desk.window fails the
	 * test if it did not open.
	 */
	private UserInfo open(Launcher l) {
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndUserInfo");
		return Desk.window(l, UserInfo.class);
	}

	private static String field(UserInfo w, String label) {
		// Desk.edit finds the text field by the label shown next to it.
		return Desk.edit(w, label).getText().toString();
	}

	@Test
	public void showsTheStoredProfileAndSavesTheChanges() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("alice", "pw", "Ally", "女", "1990-05-04T00:00:00", "hi", "alice@example.com");
		Desk.logIn(l, "alice", "pw");
		UserInfo w = open(l);
		assertEquals("alice", field(w, "User name"));
		assertEquals("Ally", field(w, "Nickname"));
		// The stored "1990-05-04T00:00:00" is shown as "1990/05/04", with the time part dropped.
		assertEquals("1990/05/04", field(w, "Birthday"));
		assertEquals("hi", field(w, "About me"));
		Spinner sex = Desk.all(w, Spinner.class).get(0);
		// The stored sex value is shown as "Miss" in the spinner, and the other value as "Sir" in
		// the second test.
		assertEquals("Miss", sex.getSelectedItem());

		Desk.type(w, "Nickname", "Bob");
		Desk.type(w, "About me", "tea");
		// Index 0 is the other choice, which is saved as "Sir".
		sex.setSelection(0);
		Desk.click(Desk.button(w, "Pick"));
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(1985, 0, 2);
		Desk.confirm();
		// Copies the shown check code into the Code field so the form passes its check.
		Desk.type(w, "Code", field(w, "Check code"));
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Your details were saved, Bob.", Desk.message());
		HostAccounts.Account a = HostServer.account("alice");
		assertEquals("Bob|1985/1/2|tea|Sir", a.nick + "|" + a.birthday + "|" + a.memo + "|" + a.sex);
		assertEquals("Bob", Setting.LoginNick);
		// The config keeps the nick in encoded form, not as the plain "Bob" that Setting.LoginNick
		// holds.
		assertEquals("Qm9i", Setting.GetConfig("LoginNick", ""));
		assertNotNull(Desk.text(Desk.all(l.al, SideBarUserStatus.class).get(0), "Bob"));
		// The window closes after a successful save.
		assertNull(Desk.frame(l, "UserInfo"));
	}

	@Test
	public void refusedWithoutLoginAndInputChecks() throws Exception {
		Launcher l = Desk.start();
		HostServer.addAccount("alice", "pw", "Ally", "男", "1990-05-04", "hi", "alice@example.com");
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndUserInfo");
		// Without a login the window is refused with a message and never opens.
		assertEquals("Could not check your details. Please log in again.", Desk.message());
		assertNull(Desk.frame(l, "UserInfo"));

		Desk.logIn(l, "alice", "pw");
		UserInfo w = open(l);
		assertEquals("Sir", Desk.all(w, Spinner.class).get(0).getSelectedItem());
		// Prefixing "9" makes the typed code differ from the shown one.
		Desk.type(w, "Code", "9" + field(w, "Check code"));
		Desk.click(Desk.button(w, "OK"));
		assertEquals("Please type the check code shown.", Desk.message());
		// Each case types a correct code, so only the nickname or the about text can cause the
		// refusal: empty values, a ':' in the nickname, or a ',' in the about text.
		String[][] cases = { { "", "hi", "Please enter a nickname." },
				{ ":Ally", "hi", "The nickname holds characters that are not allowed." },
				{ "Ally", "", "Please write a few words about you." },
				{ "Ally", "a,b", "The text about you holds characters that are not allowed." } };
		for (String[] c : cases) {
			Desk.type(w, "Nickname", c[0]);
			Desk.type(w, "About me", c[1]);
			Desk.type(w, "Code", field(w, "Check code"));
			Desk.click(Desk.button(w, "OK"));
			assertEquals(c[2], Desk.message());
		}
		// None of the refused submissions sent an update request to the host.
		assertEquals(0, HostServer.requestCount("Tools/UpdateInfomation.aspx"));
	}
}
