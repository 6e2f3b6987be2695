/*
 * Runs a change-password window for the logged-in user. It shows a read-only user name, fields for
 * the new password and its confirmation, a read-only check code with a field for retyping it,
 * confirm and cancel buttons, and a help label. Confirm runs local checks, then builds a query URL
 * holding the Base64- and URL-encoded new and old passwords and hands it to a hidden WebTransfer.
 * The page title that comes back drives getUpdateStatus, which either saves the new password and
 * closes the window, or issues a fresh check code. The constructor and AdjustPosition stack the
 * fields in the same order, so a resize reproduces the first layout.
 */
package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratadex.Alipay.Base64;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;

public class UserPass extends SuperWindow {

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.rcWnd = Setting.GetRect(lp);
		this.labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				lp.width, Setting.int60));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());
		this.textUsername.AdjustPosition(Setting.CreateLayoutParams(
				10, rcTitle.bottom, lp.width - 20,
				Setting.int60));
		Setting.Rect rcUsername = Setting.GetRect(this.textUsername.getLayoutParams());
		this.textPassword.AdjustPosition(Setting.CreateLayoutParams(
				10, rcUsername.bottom, lp.width - 20,
				Setting.int60));
		Setting.Rect rcPassword = Setting.GetRect(this.textPassword.getLayoutParams());
		this.textPassword1.AdjustPosition(Setting.CreateLayoutParams(
				rcUsername.left, rcPassword.bottom, rcUsername.width,
				rcUsername.height));
		Setting.Rect rcPassword1 = Setting.GetRect(this.textPassword1
				.getLayoutParams());
		this.textVerify1.AdjustPosition(Setting.CreateLayoutParams(
				rcUsername.left, rcPassword1.bottom, rcUsername.width,
				rcUsername.height));
		Setting.Rect rcVerify1 = Setting.GetRect(this.textVerify1.getLayoutParams());
		this.textVerify.AdjustPosition(Setting.CreateLayoutParams(
				rcUsername.left, rcVerify1.bottom, rcUsername.width,
				rcUsername.height));

		Setting.Rect rcLogin = Setting.GetRect(this.buttonLogin);
		Setting.Rect rcCancel = Setting.GetRect(this.buttonCancel);
		// Centres the button pair with x = (window width − login width − cancel width − 10) / 2.
		// For example, width 480 with two 100-wide buttons gives x = 135, so Cancel then starts at
		// 135 + 100 + 10 = 245.
		this.buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,
				rcLogin.height, (lp.width - rcLogin.width - rcCancel.width
						- 10) / 2, rcLogin.top));

		// The rect is read again after the resize so Cancel is placed from Login's new right edge,
		// not its old one.
		rcLogin = Setting.GetRect(this.buttonLogin.getLayoutParams());
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,
				rcLogin.height, rcLogin.right + 10, rcLogin.top));

		// The description label fills everything from the bottom of the buttons to the bottom of
		// the window.
		this.labelDesc.setLayoutParams(Setting.CreateLayoutParams(0,
				rcLogin.bottom, lp.width, lp.height - rcLogin.bottom));
	}

	/**
	 * Creates the children top to bottom, placing each from the rect of the one above, so the
	 * order of creation fixes the vertical order. It also wires the buttons and a zero-size
	 * WebTransfer whose title callback reports the server's result.
	 */
	public UserPass(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		Setting s = new Setting();
		labelTitle = s.AddTextView(this, Setting.GetText("UpdatePassTips"), 0,
				0, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

		textUsername = s.AddTextEditView(this,
				Setting.GetText("UserNameDesc"), Setting.LoginUser, "",
				Setting.int130, 10, rcTitle.bottom, lp.width - 20,
				Setting.int60);
		// 不可编辑的用户名
		this.textUsername.SetEnable(false);

		Setting.Rect rcUsername = Setting.GetRect(this.textUsername.getLayoutParams());

		textPassword = s.AddTextEditView(this,
				Setting.GetText("NewPassDesc"), "",
				Setting.GetText("NewPassHint"), Setting.int130,
				10, rcUsername.bottom, lp.width - 20,
				Setting.int60);
		this.textPassword.GetEditText().setInputType(
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		Setting.Rect rcPassword = Setting.GetRect(this.textPassword.getLayoutParams());

		textPassword1 = s.AddTextEditView(this,
				Setting.GetText("ConfirmPassDesc"), "",
				Setting.GetText("ConfirmPassHint"), Setting.int130,
				rcUsername.left, rcPassword.bottom, rcUsername.width,
				rcUsername.height);
		this.textPassword1.GetEditText().setInputType(
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Setting.Rect rcPassword1 = Setting.GetRect(this.textPassword1
				.getLayoutParams());

		// The 6-character code set here is short-lived: SetCheckCode at the end of the constructor
		// replaces it with a value from the no-argument GenerateCheckCode().
		textVerify1 = s.AddTextEditView(this, Setting.GetText("VerifyDesc"),
				Setting.GenerateCheckCode(6), "", Setting.int130,
				rcUsername.left, rcPassword1.bottom, rcUsername.width,
				rcUsername.height);

		// 不可编辑的验证码
		this.textVerify1.SetEnable(false);
		Setting.Rect rcVerify1 = Setting.GetRect(this.textVerify1.getLayoutParams());

		textVerify = s.AddTextEditView(this,
				Setting.GetText("InputVerifyDesc"), "",
				Setting.GetText("InputVerifyHint"), Setting.int130,
				rcUsername.left, rcVerify1.bottom, rcUsername.width,
				rcUsername.height);

		Setting.Rect rcVerify = Setting.GetRect(textVerify.getLayoutParams());

		// The starting x offsets of both buttons are only provisional; the buttons are moved below
		// once their sizes are known.
		this.buttonLogin = s.AddWindowButton(this, R.drawable.btn_save,
				Setting.GetText("Confirm"), 10,
				rcVerify.bottom + 20);
		Setting.Rect rcLogin = Setting.GetRect(this.buttonLogin);
		buttonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				upadatePass();
			}
		});

		this.buttonCancel = s.AddWindowButton(this, R.drawable.btn_close,
				Setting.GetText("Cancel"), rcLogin.width * 2
						+ 10, rcLogin.top);

		Setting.Rect rcCancel = Setting.GetRect(this.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Setting.CloseWindowInButton(v);
			}
		});

		// Uses the same centring formula as AdjustPosition, so the first display and later
		// relayouts agree.
		this.buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,
				rcLogin.height, (lp.width - rcLogin.width - rcCancel.width
						- 10) / 2, rcLogin.top));

		rcLogin = Setting.GetRect(this.buttonLogin.getLayoutParams());
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,
				rcLogin.height, rcLogin.right + 10, rcLogin.top));

		labelDesc = s.AddTextView(this, "", 0, rcLogin.bottom, lp.width,
				lp.height - rcLogin.bottom);
		labelDesc.setGravity(Gravity.LEFT);
		labelDesc.setTextColor(Color.BLACK);
		labelDesc.setPadding(10, 0, 10, 0);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setText(Setting.RegistInfo);
		// The code pair is reset only here, after textVerify exists, because SetCheckCode writes
		// to both verify fields.
		SetCheckCode();

		// The WebTransfer is added with zero size so it stays invisible. It only loads the update
		// URL and reports the title of the resulting page.
		this.wt = new WebTransfer(context, Setting
				.GetText("UpdatePassProcess"));
		this.wt
				.setOnGetTitleListener(new EventPool().new OperateEventListener() {
					@Override
					public void Operate(EventPool.OperateEvent event) {
						String title = event.getPara().toString();
						// A title of the form "cmd:<status>" carries the status after the
						// 4-character prefix, so "cmd:1" yields "1". Any other title counts as a
						// failure.
						if (title.startsWith("cmd:")) {
							String para = title.substring(4);
							getUpdateStatus(para);
						} else {
							Setting.ShowMessage(Setting
									.GetText("UpdatePwdFailure"));
						}
					}
				});
		this
				.addView(this.wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}

	/**
	 * On status "1" the trimmed new password becomes Setting.LoginPass and is saved Base64-encoded
	 * under "LoginPass", so the next update sends it as the old password. Any other status issues
	 * a fresh check code, which forces the user to retype one before retrying.
	 */
	private void getUpdateStatus(String para) {
		// "1" means the password was changed
		if (para.equals("1")) {
			Setting.LoginPass = this.textPassword.GetText().trim();
			Setting.SetConfig("LoginPass", Base64.encode(Setting.LoginPass
					.getBytes()));

			Setting.ShowMessage(String.format(Setting
					.GetText("UpdatePwdSuccess"), this.textUsername.GetText()
					.trim()));
			this.Close();
		} else {
			SetCheckCode();
			Setting.ShowMessage(Setting.GetText("UpdatePwdFailure"));
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: check code, non-empty password,
	 * special characters, then confirmation match. Only a check-code mismatch regenerates the
	 * code; other failures leave the fields as typed.
	 */
	private void upadatePass() {
		String userName = this.textUsername.GetText().trim();
		String passWord = this.textPassword.GetText().trim();
		String passWord1 = this.textPassword1.GetText().trim();

		String verify = this.textVerify.GetText().trim().toLowerCase();
		String verify1 = this.textVerify1.GetText().trim().toLowerCase();
		// Both sides are lowercased, so the comparison ignores case. An empty displayed code is
		// rejected even when the typed one is also empty.
		if (!verify.equals(verify1) || verify1.equals("")) {
			Setting.ShowMessage(Setting.GetText("VerifyIsNeed"));
			SetCheckCode();
			return;
		}

		if (passWord.equals("")) {
			Setting.ShowMessage(Setting.GetText("PasswordIsNeed"));
			return;
		}

		if (Setting.HasSpecialChar(passWord)) {
			Setting.ShowMessage(Setting.GetText("PassswordHasSpecChar"));
			return;
		}

		if (!passWord.equals(passWord1)) {
			Setting.ShowMessage(Setting.GetText("TwoPassNotTheSame"));
			return;
		}

		// Each password is Base64-encoded and then URL-encoded, because Base64 output can contain
		// '+', '/' and '=' that would otherwise be misread in a query string.
		String url = Setting.WebRoot
				+ "Tools/UpdatePassword.aspx?" + "mobile="
				+ UrlEncode.encode(Setting.GetPhoneNumber()) + "&user="
				+ UrlEncode.encode(userName) + "&newpass="
				+ UrlEncode.encode(Base64.encode(passWord.getBytes()))
				+ "&oldpass="
				+ UrlEncode.encode(Base64.encode(Setting.LoginPass.getBytes()))
				+ "&sysinfo="
				+ UrlEncode.encode(Setting.GetSystemInfo());

		// Returns at once; the outcome arrives later through the title listener set in the
		// constructor.
		wt.VisitUrl(url);
	}


	private TextView labelTitle;
	private TextEditView textUsername;
	private TextEditView textPassword;
	private TextEditView textPassword1;
	/**
	 * Shows the expected check code and is disabled, so only SetCheckCode changes it.
	 */
	private TextEditView textVerify1;
	private TextEditView textVerify;
	private WindowButton buttonLogin;
	private WindowButton buttonCancel;
	private TextView labelDesc;
	private WebTransfer wt;

	/**
	 * Replaces the shown code and clears the typed one, so an old entry can never match the new
	 * code.
	 */
	private void SetCheckCode() {
		textVerify1.SetText(Setting.GenerateCheckCode());
		textVerify.SetText("");
	}
}
