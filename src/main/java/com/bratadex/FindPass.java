/*
 * Builds a password-recovery window with a title, a description, an email field, a read-only field
 * showing a generated check code, a field where the user retypes that code, and confirm and cancel
 * buttons. The constructor stacks these views top to bottom, placing each one under the rect of
 * the view before it, and AdjustPosition repeats the same placement when new layout params arrive.
 * Confirm runs getPass, which checks the typed code and the email and then loads a server URL in a
 * hidden WebTransfer. The server's answer comes back as the page title and is handled by
 * getFindStatus, and every failure path renders a new code through SetCheckCode.
 */
package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.MobileTool.UrlEncode;

public class FindPass extends SuperWindow {
	private WindowButton buttonLogin,buttonCancel;
	/**
	 * textVerify1 shows the expected code and is disabled; textVerify holds the user's typed copy.
	 */
	private TextEditView textEmail,textVerify,textVerify1;
	private TextView labelTitle,labelDesc;
	/**
	 * Loads the recovery URL; it is added at zero size, so only its title callback matters.
	 */
	private WebTransfer wt;

	/**
	 * Re-lays every child from the new params; the buttons keep their current size and top, and
	 * only their x positions change.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
		Rect rcTitle = Setting.GetRect(labelTitle);
		labelDesc.setLayoutParams(Setting.CreateLayoutParams(0, rcTitle.bottom, lp.width, Setting.int130));
        Rect rcDesc = Setting.GetRect(labelDesc);
        
        textEmail.AdjustPosition(Setting.CreateLayoutParams(10, rcDesc.bottom, lp.width - 20, Setting.int60));
		Rect rcEmail = Setting.GetRect(textEmail);
		textVerify1.AdjustPosition(Setting.CreateLayoutParams(rcEmail.left, rcEmail.bottom, rcEmail.width, rcEmail.height));
		Rect rcVerify1 = Setting.GetRect(textVerify1);
		textVerify.AdjustPosition(Setting.CreateLayoutParams(rcEmail.left, rcVerify1.bottom, rcEmail.width, rcEmail.height));
	
		// Center the two buttons horizontally
		Rect rcLogin = Setting.GetRect(buttonLogin);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		// Centres the pair with a 10 pixel gap. For example, with a width of 480 and two 100 wide
		// buttons, (480 - 100 - 100 - 10) / 2 = 135, and cancel then starts at 135 + 100 + 10 =
		// 245.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2, rcLogin.top));
		// The rect is re-read after the move so cancel is placed against the login button's new
		// right edge, not its old one.
		rcLogin = Setting.GetRect(buttonLogin);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
	}
	
	public FindPass(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.setLayoutParams(lp);
		Setting tools = new Setting();

		labelTitle = tools.AddTextView(this, Setting.GetText("FindPassTitle"), 0, 0, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));
		Rect rcTitle = Setting.GetRect(labelTitle);
		labelDesc = tools.AddTextView(this, Setting.GetText("FindPassDesc"), 0, rcTitle.bottom, lp.width, Setting.int130);
		labelDesc.setGravity(Gravity.CENTER_VERTICAL);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setTextColor(Color.BLACK);
		Rect rcDesc = Setting.GetRect(labelDesc);
		textEmail = tools.AddTextEditView(this, Setting.GetText("EmailTitle"), "@", Setting.GetText("EmailHint"), Setting.int130, 10, rcDesc.bottom, lp.width - 20, Setting.int60);
		Rect rcEmail = Setting.GetRect(textEmail);
		textVerify1 = tools.AddTextEditView(this,  Setting.GetText("VerifyDesc"), Setting.GenerateCheckCode(6), "", Setting.int130, rcEmail.left, rcEmail.bottom, rcEmail.width, rcEmail.height);
		// Disabled so the user can read the code but not edit it.
		textVerify1.SetEnable(false);
		Rect rcVerify1 = Setting.GetRect(textVerify1);
		textVerify = tools.AddTextEditView(this,  Setting.GetText("InputVerifyDesc"), "", Setting.GetText("InputVerifyHint"), Setting.int130, rcEmail.left, rcVerify1.bottom, rcEmail.width, rcEmail.height);
		Rect rcVerify = Setting.GetRect(textVerify);
		buttonLogin = tools.AddWindowButton(this,  R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcVerify.bottom + 20);
		Rect rcLogin = Setting.GetRect(buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				getPass();
			}
		});
		// Placed next to login for now; both buttons are re-centred once cancel's size is known.
		buttonCancel = tools.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width + 10, rcLogin.top);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Setting.CloseWindowInButton(view);
			}
		});
		
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2, rcLogin.top));
		rcLogin = Setting.GetRect(buttonLogin);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		
		// Replaces the first code and clears the typed field before the window is used.
		SetCheckCode();
		
		wt = new WebTransfer(context, Setting.GetText("FindPassProcess"));
		// The server reports its result through the page title, prefixed with "cmd:"
		wt.setOnGetTitleListener(new EventPool().new  OperateEventListener()
		{
			public void Operate(EventPool.OperateEvent e)
			{
				String title = e.getPara().toString();
				// For example, the title "cmd:1" yields cmd "1"; any title without the prefix is
				// reported as a failure.
				if (title.startsWith("cmd:"))
				{
					String cmd = title.substring(4);
					getFindStatus(cmd);
				}
				else
				{
					 Setting.ShowMessage(Setting.GetText("StatisticFailure"));
				}				
			}
		});
		this.addView(wt, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
    }
	
	/**
	 * Result "1" shows a success message with the trimmed email and closes the window. "2" shows
	 * the email failure message, and any other value shows the general failure message. Both
	 * failure paths render a fresh code first.
	 */
	private void getFindStatus(String updateStatus)
	{
		if (updateStatus.equals("1"))
		{			
			Setting.ShowMessage(String.format(Setting.GetText("FindPassSuccess"), textEmail.GetText().trim()));
			Close();
		}
		else if (updateStatus.equals("2"))
		{
			SetCheckCode();
			Setting.ShowMessage(Setting.GetText("FindPassFalureEmail"));
		}
		else
		{
			SetCheckCode();
			Setting.ShowMessage( Setting.GetText("FindPassFalureSingal"));
		}
	}
	
	private void getPass()
	{
		String email = textEmail.GetText().trim();
		// Both codes are lower-cased, so case is ignored: "aB3" typed against "ab3" passes.
		String verify = textVerify.GetText().trim().toLowerCase();
		String verify1 = textVerify1.GetText().trim().toLowerCase();

		// The shown code must be non-empty, so an empty entry can't match an empty code.
		if (verify.equals(verify1) && !verify1.equals(""))
		{		
			// The email is only checked after the code matches; a bad email also forces a new
			// code.
			if (!Setting.IsEmail(email))
			{
				Setting.ShowMessage( Setting.GetText("EmailIsWrong"));
				SetCheckCode();
				return;
			}
			
				// Email and system info are URL-encoded; ischinese is the negation of IsEnglish,
				// concatenated as "true" or "false".
				String url = Setting.WebRoot + "Tools/FindPassword.aspx?email=" + UrlEncode.encode(email) +"&ischinese=" + !Setting.IsEnglish +"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());					
				// The result arrives later through the title listener, not from this call.
				wt.VisitUrl(url);
			
		}
		else
		{
			Setting.ShowMessage( Setting.GetText("VerifyIsNeed"));
			SetCheckCode();
		}
	}
	/**
	 * Shows a new code and clears the typed one, so the user must retype after every failure.
	 */
	private void SetCheckCode()
	{
		textVerify1.SetText(Setting.GenerateCheckCode());
		textVerify.SetText("");
	}
}
