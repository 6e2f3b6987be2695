/*
 * A login panel that takes a user name, a password and a copy of an on-screen check code,
 * validates them locally, and signs in by one of two routes: a web service called on a background
 * thread, or a login page loaded in a hidden WebTransfer whose page title carries the result.
 * login() stores the typed name and password in userName and passWord, and both result handlers
 * read them later, so login() must run before either handler. A successful login writes the
 * Setting login fields and config, refreshes the launcher's start menu and user status, and closes
 * the window. A new check code is generated after each result from the page route and after each
 * check-code mismatch.
 */
package com.bratadex;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratadex.Alipay.Base64;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;
import com.bratadex.MobileTool.WebService;

import java.util.Hashtable;
import java.util.Iterator;

/*
 * 用户登录面板
 * */
public class UserLogin extends SuperWindow{
	private TextView labelTitle;
	private TextEditView textUsername;
	private TextEditView textPassword;
	/**
	 * textVerify1 shows the generated code read-only. textVerify is where the user retypes it, and
	 * login() compares the two ignoring case.
	 */
	private TextEditView textVerify1;
	private TextEditView textVerify;
	private CheckBox checkRemeber;
	private WindowButton buttonLogin;
	private WindowButton buttonLogin1;
	private WindowButton buttonRegist;
	private WindowButton buttonCancel;
	private TextView labelDesc;
	private WebTransfer wt;
	private int txtLeft;
	private Context context;
	/**
	 * userName and passWord are taken from the inputs in login() and read afterwards by
	 * GetLoginInfo, the service thread and its handler.
	 */
	private String userName="";
	private String passWord="";
	/**
	 * The service thread writes this table and the UI-thread handler reads it. The handler then
	 * clears it and sets it back to null, and a null or empty table sends the login down the page
	 * route.
	 */
	private Hashtable<String,Hashtable<String,String>> hsUserInfo=null;
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
		Setting.Rect rcTitle=Setting.GetRect(labelTitle);
		textUsername.AdjustPosition(Setting.CreateLayoutParams(10, rcTitle.bottom, lp.width-20, Setting.Ratio(60)));
		Setting.Rect rcUsername=Setting.GetRect(textUsername);
		textPassword.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcUsername.bottom, rcUsername.width, rcUsername.height));
		Setting.Rect rcPassword=Setting.GetRect(textPassword);
		textVerify1.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left,rcPassword.bottom,rcUsername.width,rcUsername.height));
		Setting.Rect rcVerify1=Setting.GetRect(textVerify1);
		textVerify.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcVerify1.bottom, rcUsername.width, rcUsername.height));
		Setting.Rect rcVerify=Setting.GetRect(textVerify);
		checkRemeber.setLayoutParams(Setting.CreateLayoutParams(rcUsername.left, rcVerify.bottom, rcUsername.width, 0));
		Setting.Rect rcLogin=Setting.GetRect(buttonLogin);
		Setting.Rect rcRegist=Setting.GetRect(buttonRegist);
		Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
		Setting.Rect rcLogin1=Setting.GetRect(buttonLogin1);
		// The first button's left offset is (panel width minus the four button widths minus int15)
		// / 3. For example, a 480-wide panel with four 100-wide buttons gives (80 - int15) / 3.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcLogin1.width-rcRegist.width-rcCancel.width-Setting.int15)/3, rcLogin.top));
		rcLogin=Setting.GetRect(buttonLogin);
		// rcLogin acts as a cursor holding the rect of the button just placed, so it is re-read
		// after each move and the next button starts at its right edge plus int5.
		buttonLogin1.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin1.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		rcLogin=Setting.GetRect(buttonLogin1);
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		rcLogin=Setting.GetRect(buttonRegist);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		// The description label takes up all the height left below the button row.
		labelDesc.setLayoutParams(Setting.CreateLayoutParams(0, rcLogin.bottom, lp.width, lp.height-rcLogin.bottom));
	}
	public UserLogin(Context context,AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		Setting s=new Setting();
		txtLeft=Setting.int130;
        labelTitle=s.AddTextView(this, Setting.GetText("UserLoginTips"), 0,0, lp.width, Setting.int60);
        labelTitle.setGravity(Gravity.CENTER);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(20));
        Setting.Rect rcTitle=Setting.GetRect(labelTitle);
        
        textUsername=s.AddTextEditView(this, Setting.GetText("UserNameDesc"), "",Setting.GetText("UserNameHint"),txtLeft,10,rcTitle.bottom,lp.width-20,Setting.Ratio(60));
        Setting.Rect rcUsername=Setting.GetRect(textUsername);
        textPassword=s.AddTextEditView(this, Setting.GetText("PasswordDesc"), "",Setting.GetText("PasswordHint"),txtLeft,rcUsername.left,rcUsername.bottom,rcUsername.width,rcUsername.height);
        // Masks the password input.
        textPassword.GetEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
        Setting.Rect rcPassword=Setting.GetRect(textPassword);
        // This first code only lasts until SetCheckCode runs at the end of the constructor and
        // replaces it.
        textVerify1=s.AddTextEditView(this, Setting.GetText("VerifyDesc"), Setting.GenerateCheckCode(6), "",txtLeft,rcUsername.left,rcPassword.bottom,rcUsername.width,rcUsername.height);
        // Read-only, so the user cannot change the code they have to copy.
        textVerify1.SetEnable(false);//不可编辑
        textVerify1.GetEditText().setTextColor(Color.BLACK);
        Setting.Rect rcVerify1=Setting.GetRect(textVerify1);
        textVerify=s.AddTextEditView(this, Setting.GetText("InputVerifyDesc"), "",Setting.GetText("InputVerifyHint"),txtLeft,rcUsername.left,rcVerify1.bottom,rcUsername.width,rcUsername.height);
        Setting.Rect rcVerify=Setting.GetRect(textVerify);
        checkRemeber=s.AddCheckBox(this, Setting.GetText("RemeberDesc"), "RemeberPass", rcUsername.left, rcVerify.bottom, rcUsername.width, 0);
        Setting.Rect rcRemeber=Setting.GetRect(checkRemeber);
        checkRemeber.setTextColor(Color.BLACK);
        checkRemeber.setChecked(true);
        // The box starts checked but is hidden, so the user cannot untick it. LoginByService
        // therefore saves the credentials unless isChecked is changed in code. A change writes
        // RemeberPass and warns when the box is unchecked.
        checkRemeber.setVisibility(View.INVISIBLE);
        checkRemeber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Setting.SetConfig("RemeberPass",isChecked?"true":"false");
				if(!isChecked) Setting.ShowMessage(Setting.GetText("ConfirmNotSavePass"));
			}
        });
        // The button labelled with suffix 1 uses the page route (type 2), and the one labelled 2
        // uses the web service (type 1).
        buttonLogin=s.AddWindowButton(this,R.drawable.btn_login,Setting.GetText("BtnLogin")+"1",10,rcRemeber.bottom);
        Setting.Rect rcLogin=Setting.GetRect(buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                login(2);
            }
        });
        buttonLogin1=s.AddWindowButton(this,R.drawable.btn_login,Setting.GetText("BtnLogin")+"2",10,rcRemeber.bottom);
        Setting.Rect rcLogin1=Setting.GetRect(buttonLogin1);
        buttonLogin1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				login(1);//用WebService登录
			}
        });
        // Only shows the login help text.
        buttonRegist=s.AddWindowButton(this,R.drawable.btn_help,Setting.GetText("FontHelp"),rcLogin.width+10,rcLogin.top);
        Setting.Rect rcRegist=Setting.GetRect(buttonRegist);
        buttonRegist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Help();
			}
        });
        buttonCancel=s.AddWindowButton(this,R.drawable.btn_close,Setting.GetText("Cancel"),rcLogin.width*2+10,rcLogin.top);
        Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes the window that contains this button.
				Setting.CloseWindowInButton(v);
			}
        });
        // The x values passed to AddWindowButton only serve to create and measure the buttons.
        // These lines centre the row the same way AdjustPosition does.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcLogin1.width-rcRegist.width-rcCancel.width-Setting.int15)/3, rcLogin.top));
		rcLogin=Setting.GetRect(buttonLogin);
		buttonLogin1.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin1.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		rcLogin=Setting.GetRect(buttonLogin1);
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		rcLogin=Setting.GetRect(buttonRegist);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right+Setting.int5, rcLogin.top));
		labelDesc=s.AddTextView(this, "", 0, rcLogin.bottom, lp.width, lp.height-rcLogin.bottom);
		labelDesc.setGravity(Gravity.LEFT);
		labelDesc.setTextColor(Color.BLACK);
		labelDesc.setPadding(10, 0, 10, 0);
		labelDesc.setTextSize(Setting.RatioFont(14));
		labelDesc.setText(Setting.GetText("LoginDesc"));
        // Replaces the six-character code set when textVerify1 was created.
        SetCheckCode();
        wt=new WebTransfer(context,Setting.GetText("LoginInTips"));
        // A page title such as "cmd:1|Tom" becomes substring "1|Tom" and then ["1","Tom"]. Split
        // limit -1 keeps trailing empties, so "cmd:1|" still gives para[1] as "". Any other title
        // counts as a failure.
        wt.setOnGetTitleListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String title=event.getPara().toString();
				if(title.startsWith("cmd:") && title.indexOf("|")!=-1){
					String[] para=title.substring(4).split("\\|", -1);
					GetLoginInfo(para[0],para[1]);
				}
				else Setting.ShowMessage(Setting.GetText("LoginFailure"));
			}
        	
        });
        // Zero size keeps the page out of view; only its title is used.
        addView(wt,new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}

    private void Help(){
    	Setting.ShowMessage(Setting.GetText("LoginHelpDesc"));
    }
    /*
     * 处理网页标题返回的登录结果
     */
    private void GetLoginInfo(String LoginStatus,String nickName){
        // Status 1 means success. On success this route always saves credentials, whatever the
        // checkbox says. If encoding fails, it returns after the static login fields are already
        // set, without refreshing or closing.
        if(LoginStatus.equals("1")){
			Setting.LoginUser=userName;
			Setting.LoginPass=passWord;
			Setting.LoginNick=nickName;
			Setting.SetConfig("RemeberPass", "true");
			try{
				Setting.SetConfig("LoginUser", Base64.encode(Setting.LoginUser.getBytes()));
				Setting.SetConfig("LoginPass", Base64.encode(Setting.LoginPass.getBytes()));
				Setting.SetConfig("LoginNick", Base64.encode(Setting.LoginNick.getBytes()));
			}
			catch(Exception err){
				Setting.ShowMessage(Setting.GetText("EncodeFailure"));
				return;
			}
			try{
			    // Launcher errors are swallowed here, so the success message and Close() still
			    // run.
			    Setting.GetLauncher(context).LoadStartMenu();//刷新开始菜单
				Setting.GetLauncher(context).UpdateUserStatus();
			}
			catch(Exception err){
				
			}
			Setting.ShowMessage(String.format(Setting.GetText("LoginSuccess"),Setting.LoginNick));
			Close();
		}
		else if(LoginStatus.equals("2")){
			Setting.ShowMessage(Setting.GetText("LoginUserError")+Setting.GetText("LoginFailure"));
		}
		else if(LoginStatus.equals("3")){
			Setting.ShowMessage(Setting.GetText("LoginPassError")+Setting.GetText("LoginFailure"));
		}
		else if(LoginStatus.equals("4")){
			Setting.ShowMessage(Setting.GetText("LoginAccountError"));
		}
		else Setting.ShowMessage(Setting.GetText("LoginFailure"));
		// Runs after every result except an encoding failure, including after Close() on success,
		// so each new attempt starts with a fresh code.
		SetCheckCode();
    }
    /*
     * 登录
     */
    private void login(int type){
		// Both codes are lower-cased so the match ignores case. An empty generated code is always
		// rejected. Only a code mismatch regenerates the code; the other checks just show a
		// message.
		String verify=textVerify.GetText().trim().toLowerCase();
		String verify1=textVerify1.GetText().trim().toLowerCase();
		this.userName=textUsername.GetText().trim();
		this.passWord=textPassword.GetText().trim();
		if(!verify.equals(verify1) || verify1.equals("")){
			Setting.ShowMessage(Setting.GetText("VerifyIsNeed"));
			SetCheckCode();
		}
		else if(userName.equals("")){
			Setting.ShowMessage(Setting.GetText("UserNameIsNeed"));
		}
		else if(passWord.equals("")){
			Setting.ShowMessage(Setting.GetText("PasswordIsNeed"));
		}
		else if(Setting.HasSpecialChar(userName)){
			Setting.ShowMessage(Setting.GetText("UserNameHasSpecChar"));
		}
		else if(Setting.HasSpecialChar(passWord)){
			Setting.ShowMessage(Setting.GetText("PassswordHasSpecChar"));
		}
		else if(type==1){
			LoginByService();
		}
		else{
			// On the page route the password is Base64-encoded and then URL-encoded, and the phone
			// number and system info are sent with it. The reply comes back through the title
			// listener set up in the constructor.
			String url=Setting.WebRoot+"Tools/Login.aspx?mobile="+UrlEncode.encode(Setting.GetPhoneNumber())+"&user="+UrlEncode.encode(userName)+"&pass="+UrlEncode.encode(Base64.encode(passWord.getBytes()))+"&info="+UrlEncode.encode(Setting.GetSystemInfo());
			wt.VisitUrl(url);
		}
	}

    /*
     * 用WebService登陆
     * */
	private void LoginByService(){
		// The dialog can be cancelled, but the handler still runs when the thread finishes.
		final ProgressDialog dialog=ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("LoginInTips"), true);
		dialog.setCancelable(true);
		// The Handler is created on the calling UI thread, so handleMessage runs there and can
		// touch views and the dialog.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(hsUserInfo!=null && hsUserInfo.size()>0){
					// Only the first key of the returned table is examined.
					Iterator<String> itr=hsUserInfo.keySet().iterator();
					if(itr.hasNext()){
						String key=itr.next();
						Hashtable<String,String> hsUserInfoData=hsUserInfo.get(key);
						String LoginStatus=Setting.DealNull(hsUserInfoData.get("LoginStatus"));
						if(LoginStatus.equals("1")){
							Setting.LoginUser=userName;
							Setting.LoginPass=passWord;
							// An empty or missing nickname is replaced with 匿名.
							Setting.LoginNick=Setting.DealNull(hsUserInfoData.get("NickName")).equals("")?"匿名":Setting.DealNull(hsUserInfoData.get("NickName"));
							// Unlike GetLoginInfo, this route clears the stored user, password and
							// nickname when the box is unchecked.
							if(checkRemeber.isChecked()){
								Setting.SetConfig("RemeberPass", "true");
								try{
									Setting.SetConfig("LoginUser", Base64.encode(Setting.LoginUser.getBytes()));
									Setting.SetConfig("LoginPass", Base64.encode(Setting.LoginPass.getBytes()));
									Setting.SetConfig("LoginNick", Base64.encode(Setting.LoginNick.getBytes()));
								}
								catch(Exception err){
									Setting.ShowMessage(Setting.GetText("EncodeFailure"));
									dialog.dismiss();
									return;
								}
							}
							else{
								Setting.SetConfig("RemeberPass", "false");
								Setting.SetConfig("LoginUser", "");
								Setting.SetConfig("LoginPass", "");
								Setting.SetConfig("LoginNick", "");
							}
							Setting.GetLauncher(context).LoadStartMenu();//刷新开始菜单
							Setting.GetLauncher(context).UpdateUserStatus();//更新用户登录状态
							dialog.dismiss();
							Setting.ShowMessage(String.format(Setting.GetText("LoginSuccess"),Setting.LoginNick));
						}
						else if(LoginStatus.equals("2") || LoginStatus.equals("")){
							dialog.dismiss();
							Setting.ShowMessage(Setting.GetText("LoginUserError")+Setting.GetText("LoginFailure"));
						}
						else if(LoginStatus.equals("3")){
							dialog.dismiss();
							Setting.ShowMessage(Setting.GetText("LoginPassError")+Setting.GetText("LoginFailure"));
						}
						else if(LoginStatus.equals("4")){
							dialog.dismiss();
							Setting.ShowMessage(Setting.GetText("LoginAccountError"));
						}
						// The table is emptied before Close() so a later attempt does not see
						// stale results.
						hsUserInfo.clear();
						hsUserInfo=null;
						if(LoginStatus.equals("1")) Close();
					}
					else{
						hsUserInfo.clear();
						hsUserInfo=null;
						dialog.dismiss();
					}
				}
				else{
					// A null or empty service result falls back to the page route with the same
					// URL that login(2) builds.
					dialog.dismiss();
					String url=Setting.WebRoot+"Tools/Login.aspx?mobile="+UrlEncode.encode(Setting.GetPhoneNumber())+"&user="+UrlEncode.encode(userName)+"&pass="+UrlEncode.encode(Base64.encode(passWord.getBytes()))+"&info="+UrlEncode.encode(Setting.GetSystemInfo());
					wt.VisitUrl(url);
				}
			}
		};
		
		// The network call runs off the UI thread. hsUserInfo is assigned and system info updated
		// before the message is sent, so the handler sees the finished result.
		new Thread(){
			@Override
			public void run(){
				WebService ws=new WebService();
				String dtUserInfo=ws.GetUserInfo(userName, Base64.encode(passWord.getBytes()));
				hsUserInfo=Setting.GetDataFromDataTable("ds", dtUserInfo);
				Setting.UpdateSystemInfo();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
    
    /*
     * 生成校验码
     */
    private void SetCheckCode(){
        // Called with no argument, unlike the constructor's GenerateCheckCode(6).
        textVerify1.SetText(Setting.GenerateCheckCode());
    }
}
