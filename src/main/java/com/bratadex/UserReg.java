/*
 * Lays out a title, a scrolling notice and a pair of buttons on absolute coordinates, all scaled
 * through Setting's int sizes and RatioFont. The constructor creates the views at position 0,0 and
 * then calls AdjustPosition, which needs the buttons to exist because it reads their sizes. The
 * pay button passes the payment's answer straight to the result handler. On success, that handler
 * closes this window and asks the launcher to open the login window.
 */
package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Alipay.PaymentStandIn;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;

/**
 * Registration window: the registration notice and a button that starts the payment. The
 * payment's answer goes to processPaypal; only "paid" registers, and the user then logs in.
 */
public class UserReg extends SuperWindow {
	private Context context;
	private TextView labelTitle;
	private TextView labelInfo;
	private ScrollView sv;
	private WindowButton buttonPay;
	private WindowButton buttonClose;

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		// No setLayoutParams here: the frame holds this window in a LinearLayout (it is not in
		// BaseWindow's list of windows added directly).
		this.rcWnd = Setting.GetRect(lp);
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, Setting.int10, lp.width, Setting.int60));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle);
		// The scroll view starts under the title, and its height subtracts two int60 rows: one for
		// the title and one for the buttons.
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width - Setting.int10, lp.height - Setting.int60 - Setting.int60, Setting.int5, rcTitle.bottom));

		// The two buttons are centred as a pair in the bottom row.
		Setting.Rect rcPay = Setting.GetRect(buttonPay);
		Setting.Rect rcClose = Setting.GetRect(buttonClose);
		// This sets the left edge of the button pair; for example, a width of 480, two 150-wide
		// buttons and an int10 of 10 give (480 - 150 - 150 - 10) / 2 = 85.
		buttonPay.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPay.width, rcPay.height, (lp.width - rcPay.width - rcClose.width - Setting.int10) / 2, lp.height - Setting.int60));
		// The pay button's rect is read again after the move, because the copy taken above still
		// holds its old place.
		rcPay = Setting.GetRect(buttonPay);
		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width, rcPay.height, rcPay.right + Setting.int10, rcPay.top));
	}

	public UserReg(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		this.context = context;
		Setting s = new Setting();
		this.setBackgroundColor(Color.WHITE);

		labelTitle = s.AddTextView(this, Setting.GetText("RegistTips"), 0, Setting.int10, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(18));

		labelInfo = new TextView(context);
		labelInfo.setGravity(Gravity.TOP | Gravity.LEFT);
		labelInfo.setTextColor(Color.BLACK);
		labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		labelInfo.setTextSize(Setting.RatioFont(14));
		labelInfo.setText(Setting.RegistInfo);
		sv = new ScrollView(context);
		sv.addView(labelInfo);
		this.addView(sv);

		// Buttons start at 0,0, and AdjustPosition at the end of the constructor gives them their
		// real places.
		buttonPay = s.AddWindowButton(this, R.drawable.btn_regist, Setting.GetText("BtnRegist"), 0, 0);
		buttonPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				processPaypal(PaymentStandIn.pay(context, Setting.requestPaypal, Setting.recipientEmail, Setting.appID));
			}
		});
		buttonClose = s.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), 0, 0);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Close();
			}
		});
		AdjustPosition(lp);
	}

	/** The payment's answer: "paid" registers and opens the login; anything else failed. */
	public void processPaypal(String res) {
		if (res.equals("paid")) {
			Setting.ShowMessage(Setting.GetText("LoginDesc"));
			// This window is closed before the login window is created, and a failure to create
			// the login window is ignored, so the message already shown stands.
			Close();
			try {
				Setting.GetLauncher(context).CreateWindow("UserLogin", Setting.GetText("WndUserLogin"), "");
			} catch (Exception e) {
			}
		} else {
			Setting.ShowMessage(Setting.GetText("PayFailure"));
		}
	}
}
