/*
 * Tests the registration prompt's three buttons on a started desktop. Each test checks which
 * frames stay open, the message shown and the login state. The static open helper reaches the
 * prompt through the desktop icon and its menu entry. Payment success comes only from the static
 * PaymentStandIn.paidByTest flag, which unpaid resets after each test.
 */
package com.bratadex;

import static org.junit.Assert.*;

import com.bratadex.Alipay.PaymentStandIn;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The registration prompt from the user centre menu: log in, register (pay), try. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class RegisterTipsTest {
	/**
	 * JUnit runs this after every test, pass or fail. Without it, a test that pays would leave
	 * paidByTest true for later tests in the same JVM.
	 */
	@After
	public void unpaid() {
		PaymentStandIn.paidByTest = false;
	}

	static RegisterTips open(Launcher l) {
		Desk.tapIcon(l, "DeskEasyLife");
		Desk.menu(l, "WndRegisterTips");
		return Desk.window(l, RegisterTips.class);
	}

	@Test
	public void loginOpensTheLoginWindow() throws Exception {
		Launcher l = Desk.start();
		Desk.click(Desk.button(open(l), "Log in"));
		assertNull(Desk.frame(l, "RegisterTips"));
		assertNotNull(Desk.frame(l, "UserLogin"));
	}

	@Test
	public void registerEndsUnpaidUnlessTheTestPays() throws Exception {
		Launcher l = Desk.start();
		Desk.click(Desk.button(open(l), "Register"));
		assertNull(Desk.frame(l, "RegisterTips"));
		UserReg reg = Desk.window(l, UserReg.class);

		// paidByTest is still false here, so the registration is refused. UserReg stays open and
		// no login window appears.
		Desk.click(Desk.button(reg, "Register"));
		assertEquals("The payment failed.", Desk.message());
		assertNotNull(Desk.frame(l, "UserReg"));
		assertNull(Desk.frame(l, "UserLogin"));
		assertFalse(Setting.IsLogin());

		// Once the test pays, registering closes UserReg and opens the login window. The user
		// still counts as logged out until they actually log in.
		PaymentStandIn.paidByTest = true;
		Desk.click(Desk.button(reg, "Register"));
		assertEquals(Setting.GetText("LoginDesc"), Desk.message());
		assertNull(Desk.frame(l, "UserReg"));
		assertNotNull(Desk.frame(l, "UserLogin"));
		assertFalse(Setting.IsLogin());
	}

	@Test
	@Config(qualifiers = "zh-rCN-w480dp-h800dp")
	public void registerOnAChineseDeviceStopsWithoutThePaymentPlugIn() throws Exception {
		Launcher l = Desk.start();
		// The button label is read from Setting because it is localised. Under this locale the
		// button goes straight to payment and never opens UserReg.
		Desk.click(Desk.button(open(l), Setting.GetText("BtnRegist")));
		assertEquals("The payment failed.", Desk.message());
		assertNull(Desk.frame(l, "RegisterTips"));
		assertNull(Desk.frame(l, "UserReg"));
	}

	@Test
	public void tryShowsTheTrialTextAndTheOfferWallEarnsNothing() throws Exception {
		Launcher l = Desk.start();
		Desk.click(Desk.button(open(l), "Try"));
		// The trial text is formatted with 0, the same amount getTryCorn reports after the offer
		// wall is confirmed. The prompt itself stays open.
		assertEquals(String.format(Setting.GetText("RegTrialTips"), 0), Desk.message());
		Desk.confirm();
		assertEquals(0, l.getTryCorn());
		assertNotNull(Desk.frame(l, "RegisterTips"));
	}
}
