/*
 * Runs a registration prompt window: a title, scrolling help text that includes the launcher's
 * remaining trial count, and a row of four buttons along the bottom. The buttons open the login
 * window, start registration, load a list ad, or continue in trial mode by firing "Trial" while
 * the trial count is not zero. The constructor and AdjustPosition use the same arithmetic, so the
 * button row lands in the same place on first display and on resize.
 */
package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.mobileapps.vip.main.GEInstance;

public class UserPreRegist extends SuperWindow {
	private TextView labelTitle;
	private TextView labelInfo;
	private ScrollView sv;
	private WindowButton buttonLogin;
	private WindowButton buttonRegist;
	private WindowButton buttonTry;
	private WindowButton buttonClose;
	private Context context;

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		this.rcWnd = Setting.GetRect(lp);
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0,
				Setting.int10, lp.width, Setting.int60));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle);

		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width - Setting.int10, lp.height
				- Setting.int60 - Setting.int60, Setting.int5,
				rcTitle.bottom));

		Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
		Setting.Rect rcRegist = Setting.GetRect(buttonRegist);
		Setting.Rect rcTry = Setting.GetRect(buttonTry);
		Setting.Rect rcClose = Setting.GetRect(buttonClose);

		// Login's width is forced to 0 before centring, so the centred row is made of the other
		// three button widths plus int30 of spacing. For example, width 480, three 100-wide
		// buttons and int30 = 30 give x = (480 − 300 − 30) / 2 = 75.
		rcLogin.width = 0;

		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,
				rcLogin.height, (lp.width - rcLogin.width - rcClose.width
						- rcRegist.width - rcTry.width - Setting.int30) / 2, lp.height - Setting.int60));

		// Each button's rect is read again after placement, so the next button chains off its new
		// right edge with an int10 gap.
		rcLogin = Setting.GetRect(buttonLogin);

		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width,
				rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonRegist);

		buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTry.width,
				rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonTry);

		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width,
				rcLogin.height, rcLogin.right + Setting.int10, rcLogin.top));
	}

	/**
	 * Builds the title, the scrolling text and the buttons, then moves the buttons with the same
	 * formula that AdjustPosition uses.
	 */
	public UserPreRegist(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		this.context = context;

		Setting s = new Setting();
		this.setBackgroundColor(Color.WHITE);
		this.labelTitle = s.AddTextView(this, Setting.GetText("RegistTips"), 0,
				Setting.int10, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(18));

		Setting.Rect rcTitle = Setting.GetRect(labelTitle);
		this.labelInfo = new TextView(context);
		this.labelInfo.setGravity(Gravity.TOP | Gravity.LEFT);
		this.labelInfo.setTextColor(Color.BLACK);
		this.labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		this.labelInfo.setTextSize(Setting.RatioFont(14));
		// RegistHelp is a format string whose placeholder receives getTryCorn(). RegUser also
		// depends on how this text is split into paragraphs.
		this.labelInfo.setText(String.format(Setting.GetText("RegistHelp"),
				Setting.GetLauncher(context).getTryCorn()));

		this.sv = new ScrollView(context);
		// Wrapping the label in a ScrollView lets long help text scroll inside the fixed area
		// between the title and the buttons.
		sv.addView(labelInfo);
		this.addView(sv,
				new AbsoluteLayout.LayoutParams(lp.width - Setting.int10,
				lp.height - Setting.int60 - Setting.int60,
						Setting.int5, rcTitle.bottom));

		Setting.Rect rcInfo = Setting.GetRect(sv);

		this.buttonLogin = s.AddWindowButton(this, R.drawable.btn_login,
				Setting.GetText("BtnLogin"), 10, rcInfo.bottom);
		Setting.Rect rcLogin = Setting.GetRect(this.buttonLogin);
		buttonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This window closes first. Any exception from CreateWindow is then swallowed.
				Close();
				try {
					Setting.GetLauncher(context)
							.CreateWindow(
									"UserLogin",
									Setting.GetText("WndUserLogin"),
									"");

				} catch (Exception e) {
				}
			}
		});
		this.buttonRegist = s.AddWindowButton(this, R.drawable.btn_regist,
				Setting.GetText("BtnRegist"), rcLogin.width + 10,
				rcLogin.top);

		Setting.Rect rcRegist = Setting.GetRect(this.buttonRegist);
		buttonRegist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegUser();
			}
		});
		
		this.buttonTry = s.AddWindowButton(this, R.drawable.btn_repeat,
				Setting.GetText("BtnGetTryCorn"), rcLogin.width * 2 + 10,
				rcLogin.top);
		Setting.Rect rcTry = Setting.GetRect(this.buttonTry);
		buttonTry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the ad list skin and loads the list ad. Nothing here updates the trial
				// count or the help text.
				GEInstance.setListSkin("blue");
				GEInstance.loadListAd();
			}
		});

		// Its int10/int20 position is provisional; the repositioning below moves it to the end of
		// the row.
		this.buttonClose = s.AddWindowButton(this, R.drawable.btn_check,
				Setting.GetText("Try"), Setting.int10,
				Setting.int20);

		Setting.Rect rcClose = Setting.GetRect(this.buttonClose);
		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A trial count of 0 shows a message and keeps the window open. Any other value
				// closes the window and notifies listeners with "Trial".
				if (Setting.GetLauncher(context).getTryCorn() == 0) {
					Setting.ShowMessage(Setting
							.GetText("TrialOver"));
				} else {
					Close();
					FireEvent("Trial");
				}
			}
		});
		
		rcLogin.width = 0;
		
		this.buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,
				rcLogin.height, (lp.width - rcLogin.width - rcClose.width
						- rcRegist.width - rcTry.width - Setting.int30) / 2, lp.height - Setting.int60));

		rcLogin = Setting.GetRect(this.buttonLogin);
		this.buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcRegist.width, rcLogin.height,
				rcLogin.right + Setting.int10, rcLogin.top));
		
		rcLogin = Setting.GetRect(this.buttonRegist);
		this.buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcTry.width, rcLogin.height,
				rcLogin.right + Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(this.buttonTry);
		
		this.buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcClose.width, rcLogin.height,
				rcLogin.right + Setting.int10, rcLogin.top));
	}

	/**
	 * Only when Setting.IsNotChinese is set does this open the UserReg window and close itself.
	 * Otherwise the window stays open and shows the fourth blank-line-separated paragraph of
	 * RegistHelp. That text must contain at least four such paragraphs, or split(...)[3] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void RegUser() {
		if (Setting.IsNotChinese) {
			try {
				Setting.GetLauncher(context)
						.CreateWindow(
								"UserReg",
								Setting.GetText("RegistTips"),
								"");

			} catch (Exception e) {
			}
			// Closes after the attempt, whether or not CreateWindow threw.
			Close();
		} else {
			Setting.ShowMessage(Setting.GetText("RegistHelp").split(
					"\n\n")[3]);
		}
	}

}
