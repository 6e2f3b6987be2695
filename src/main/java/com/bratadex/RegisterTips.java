/*
 * Shows a white window with a title, a scrollable registration notice and a centred row of login,
 * register, trial and cancel buttons. Login closes the window and asks the launcher for a
 * "UserLogin" window. Register goes through RegUser, which may check for a payment helper before
 * asking for a "UserReg" window. Trial opens a confirm dialog whose positive button sets a list
 * skin and loads a list ad. AdjustPosition re-runs the constructor's layout for a new size and
 * relies on the views the constructor created.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Alipay.MobileSecurePayHelper;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.mobileapps.vip.main.GEInstance;

/**
 * 注册提示
 * 
 */
public class RegisterTips extends SuperWindow {
	private Context context;
	private TextView labelTitle;
	private TextView labelInfo;
	private WindowButton buttonLogin;
	private WindowButton buttonRegist;
	private WindowButton buttonTry;
	private WindowButton buttonClose;
	private ScrollView sv;
	
	//重新调整窗口位置与尺寸
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams  lp){
		this.rcWnd=Setting.GetRect(lp);
		
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0,Setting.int10,lp.width,Setting.int60));
		Setting.Rect rcTitle=Setting.GetRect(labelTitle);

		// 内容
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int10,lp.height-Setting.int60-Setting.int60,Setting.int5,rcTitle.bottom));
		
		Setting.Rect rcLogin=Setting.GetRect(buttonLogin);
		Setting.Rect rcRegist=Setting.GetRect(buttonRegist);
		Setting.Rect rcTry=Setting.GetRect(buttonTry);
		Setting.Rect rcClose=Setting.GetRect(buttonClose);
		// 登录
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcClose.width-rcRegist.width-rcTry.width-Setting.int30)/2,lp.height-Setting.int60));
		// rcLogin is reused for the button just placed, so each next button chains from the
		// previous right edge.
		rcLogin=Setting.GetRect(buttonLogin);
		// 注册
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonRegist);
		// 试用
		buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTry.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonTry);		
		// 关闭
		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));	
	}
	
	public RegisterTips(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		this.context=context;
		Setting setting=new Setting();
		
		this.setBackgroundColor(0xffffffff);

		// 标题
		labelTitle=setting.AddTextView(this, Setting.GetText("RegistTips"), 0,Setting.int10,lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(0xff000000);
		labelTitle.setTextSize(Setting.RatioFont(18));
		Setting.Rect rcTitle=Setting.GetRect(labelTitle);
		
		//窗口信息
		labelInfo=new TextView(context);
		labelInfo.setGravity(Gravity.TOP | Gravity.LEFT);
		labelInfo.setTextColor(0xff000000);
		labelInfo.setPadding(Setting.int10,0,Setting.int10,0);
		labelInfo.setTextSize(Setting.RatioFont(14));
		// The leading spaces indent the first line of the notice.
		labelInfo.setText("        "+Setting.RegistAlarm);
		sv=new ScrollView(context);
		sv.addView(labelInfo);
		this.addView(sv, new AbsoluteLayout.LayoutParams(lp.width-Setting.int10,lp.height-Setting.int60-Setting.int60,Setting.int5,rcTitle.bottom)); 	
		Setting.Rect rcInfo=Setting.GetRect(sv);
		
		// 登录
		buttonLogin=setting.AddWindowButton(this,R.drawable.btn_login,Setting.GetText("BtnLogin"),10,rcInfo.bottom);
		Setting.Rect rcLogin=Setting.GetRect(buttonLogin);
		buttonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes first; exceptions from opening the login window are ignored.
				Close();
				try{
					Setting.GetLauncher(context).CreateWindow("UserLogin", Setting.GetText("WndUserLogin"),"");
				} catch (Exception e) {
				}
			}
		});
		// 注册
		buttonRegist=setting.AddWindowButton(this,R.drawable.btn_regist,Setting.GetText("BtnRegist"),rcLogin.width+10,rcLogin.top);
		Setting.Rect rcRegist=Setting.GetRect(buttonRegist);
		buttonRegist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegUser();
				// Close runs here even when RegUser returned early, so the window closes on every
				// path.
				Close();
			}
		});
		// 免费试用
		buttonTry=setting.AddWindowButton(this,R.drawable.btn_check,Setting.GetText("Try"),rcLogin.width*2+10,rcLogin.top);
		Setting.Rect rcTry=Setting.GetRect(buttonTry);
		buttonTry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg_color = new AlertDialog.Builder(context)
				.setTitle(Setting.GetText("Alarm"))
				.setMessage(String.format(Setting.GetText("RegTrialTips"),Setting.SpecialAllHeight))
				.setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// On confirm, the list skin is set to "blue" and then the list ad
								// is loaded.
								GEInstance.setListSkin("blue");
								GEInstance.loadListAd();								
							}
						})
				.setNegativeButton(Setting.GetText("Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// User clicked Cancel button
								// cancel the window to close.
								dialog.cancel();
							}
						}).create();
				dlg_color.show();
			}
		});
		
		// 取消
		buttonClose=setting.AddWindowButton(this,R.drawable.btn_close,Setting.GetText("Cancel"),Setting.int10, Setting.int20);
		Setting.Rect rcClose=Setting.GetRect(buttonClose);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Close();
			}
		});
		// 登录
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcClose.width-rcRegist.width-rcTry.width-Setting.int30)/2,lp.height-Setting.int60));
		rcLogin=Setting.GetRect(buttonLogin);
		// 注册
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonRegist);
		// 试用
		buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTry.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonTry);		
		// 关闭
		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));	
	}

	// 检查支付商户信息是否已配置
	private boolean checkInfo() {
		// Both strings are non-empty literals, so the condition below holds and the method returns
		// true.
		String partner = "ALIPAY_PARTNER_ID";
		String seller = "ALIPAY_PARTNER_ID";
		if (partner != null && partner.length() > 0 && seller != null
				&& seller.length() > 0) {
			return true;
		}
		return false;
	}

	// 注册时
	protected void RegUser() {
		// overSea
		if (!Setting.IsNotChinese) {
			MobileSecurePayHelper mspHelper=new MobileSecurePayHelper(context);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (!isMobile_spExist)
				return;

			boolean isPay = checkInfo();
			if (!isPay) {
				Setting.ShowMessage(Setting.GetText("PayFailure"));
				return;
			}
		}	
		try {
			// Opening the registration window is attempted after the checks; exceptions are
			// swallowed and Close is still reached.
			Setting.GetLauncher(context).CreateWindow("UserReg",Setting.GetText("RegistTips"),"");
		} catch (Exception e) {
		}
		Close();
	}
}
