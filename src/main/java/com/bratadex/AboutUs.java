package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutUs extends SuperWindow {

	private TextView labelTitle,labelInfo,labelCopy;
	private ScrollView sv;
	private WindowButton buttonCheckVersion,buttonStatistic,buttonCancel;
	private WebTransfer wt;
	/**
	 * The scroll view's first height, the window height minus fixed allowances; the final layout
	 * replaces it.
	 */
	private int infoHeight;
	
	/**
	 * Repeats the constructor's layout for new bounds; the buttons keep their measured sizes and
	 * only move.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		
		infoHeight=lp.height-Setting.int60-Setting.int5-Setting.int60-Setting.int100;
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0,0,lp.width,Setting.int80));
		Setting.Rect rcTitle=Setting.GetRect(labelTitle);
		sv.setLayoutParams(Setting.CreateLayoutParams(Setting.int10, rcTitle.bottom,lp.width-Setting.int20,infoHeight));		
		Setting.Rect rcInfo=Setting.GetRect(sv);
		
		// labelCopy and sv get provisional bounds here and are set again at the end, once the top
		// of the button row is known.
		labelCopy.setLayoutParams(Setting.CreateLayoutParams(0,rcInfo.bottom,lp.width,Setting.int100));
		
		Setting.Rect rcCtrl=Setting.GetRect(buttonCheckVersion);
		int btnCheckWidth=rcCtrl.width;
		int btnStatisticWidth=Setting.GetRect(buttonStatistic).width;
		int btnCancelWidth=Setting.GetRect(buttonCancel).width;
		// The start x splits the width left after three buttons and int20 evenly; e.g. width 480,
		// buttons 100 wide and int20 of 20 give (480-300-20)/2 = 80. The row sits flush with the
		// bottom edge.
		buttonCheckVersion.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCtrl.width,rcCtrl.height,(lp.width-btnCheckWidth-btnStatisticWidth-btnCancelWidth-Setting.int20)/2,lp.height-rcCtrl.height));
		
		rcCtrl=Setting.GetRect(buttonCheckVersion);
		// Each later button starts int10 right of the previous one and shares its top.
		buttonStatistic.setLayoutParams(new AbsoluteLayout.LayoutParams(btnStatisticWidth,rcCtrl.height,rcCtrl.right+Setting.int10,rcCtrl.top));
		rcCtrl=Setting.GetRect(buttonStatistic);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(btnCancelWidth,rcCtrl.height,rcCtrl.right+Setting.int10,rcCtrl.top));	
		
		labelCopy.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int20, Setting.int100, 0, rcCtrl.top-Setting.int100));
		
		rcCtrl=Setting.GetRect(labelCopy);
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int20, rcCtrl.top-rcTitle.bottom, Setting.int10,rcTitle.bottom));		
	}
	
	/**
	 * Controls are created in order because each position is measured from the previous control's
	 * rectangle through Setting.GetRect.
	 */
	public AboutUs(Context context,AbsoluteLayout.LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		Setting setting=new Setting();
		
		infoHeight=lp.height-Setting.int60-Setting.int5-Setting.int60-Setting.int100;
		labelTitle=setting.AddTextView(this,"Android Windows \nVer "+Setting.Version+Setting.GetText("Version")+" Build "+Setting.VersionCode,0,0,lp.width,Setting.int80);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(18));
		Setting.Rect rcTitle=Setting.GetRect(labelTitle);
		
		labelInfo=new TextView(context);
		labelInfo.setGravity(Gravity.LEFT|Gravity.TOP);
		labelInfo.setTextColor(Color.BLACK);
		labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		labelInfo.setTextSize(Setting.RatioFont(14));		
		sv=new ScrollView(context);
		sv.addView(labelInfo);
		this.addView(sv,new AbsoluteLayout.LayoutParams(lp.width-Setting.int20,infoHeight, Setting.int10, rcTitle.bottom));		
		Setting.Rect rcInfo=Setting.GetRect(sv);		
		
		labelCopy=setting.AddTextView(this,Setting.GetText("CopyRight"),0,rcInfo.bottom,lp.width,Setting.int100);
		labelCopy.setGravity(Gravity.RIGHT|Gravity.TOP);
		labelCopy.setTextColor(Color.BLACK);
		labelCopy.setTextSize(Setting.RatioFont(14));		
		Setting.Rect rcCopy=Setting.GetRect(labelCopy);
		
		// These starting positions are placeholders that the bottom-centred row below replaces.
		buttonCheckVersion=setting.AddWindowButton(this,R.drawable.btn_check,Setting.GetText("CheckNewVersionTips"),Setting.int10,rcCopy.bottom+Setting.int20);
		Setting.Rect rcCtrl=Setting.GetRect(buttonCheckVersion);
		int btnCheckWidth=rcCtrl.width;
		buttonCheckVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// Any error from the version check is swallowed.
					Setting.GetLauncher(context).CheckNewVersion();
				}catch(Exception ex){
				}}
		});
		
		buttonStatistic=setting.AddWindowButton(this, R.drawable.btn_restore,Setting.GetText("ButtonUpdateStatistic"), Setting.int10+rcCopy.width,rcCopy.bottom+Setting.int20);
		int btnStatisticWidth=Setting.GetRect(buttonStatistic).width;
		buttonStatistic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records the update time and requests fresh statistics, then redraws with the
				// cached values; the new values arrive later through the title listener.
				UpdateStatisticInfo();
				SetStatisticInfo();						
		}});
						
		buttonCancel=setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("ButtonClose"),Setting.int10+rcCopy.width*2,rcCopy.top);
		int btnCancelWidth=Setting.GetRect(buttonCancel).width;
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {Setting.CloseWindowInButton(v);}});
		
		buttonCheckVersion.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCtrl.width,rcCtrl.height,(lp.width-btnCheckWidth-btnStatisticWidth-btnCancelWidth-Setting.int20)/2,lp.height-rcCtrl.height));		
		rcCtrl=Setting.GetRect(buttonCheckVersion);
		buttonStatistic.setLayoutParams(new AbsoluteLayout.LayoutParams(btnStatisticWidth,rcCtrl.height,rcCtrl.right+Setting.int10,rcCtrl.top));
		
		rcCtrl=Setting.GetRect(buttonStatistic);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(btnCancelWidth,rcCtrl.height,rcCtrl.right+Setting.int10,rcCtrl.top));
		
		labelCopy.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int20, Setting.int100, 0, rcCtrl.top-Setting.int100));		
		rcCtrl=Setting.GetRect(labelCopy);
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int20, rcCtrl.top-rcTitle.bottom, Setting.int10,rcTitle.bottom));
	
    	wt=new WebTransfer(context, Setting.GetText("StatisticTips"));
    	wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String title=event.getPara().toString();
				// A title such as cmd:a|b|c|d|e|f|g yields seven fields; anything lacking the cmd:
				// prefix or a pipe is shown as an error.
				if(title.startsWith("cmd:") && title.indexOf("|")!=-1){
					String[] para=title.substring(4).split("\\|");
					GetStaticInfo(para);	
				}else{
					Setting.ShowMessage(Setting.GetText("StatisticFailure")+" Error:"+title);
				}
			}
		});        
    	// Zero-sized, so it sits in the view tree but shows nothing.
    	this.addView(wt,new AbsoluteLayout.LayoutParams(0,0, 0, 0));    	
    	SetStatisticInfo();
	}

	private void GetStaticInfo(String[] arr) {
		// Needs at least seven fields; fields 3 and 4 are not stored, and extra fields are
		// ignored.
		if (arr.length >=7){
			Setting.SetConfig("OnlineUserNum", arr[0]);
			Setting.SetConfig("DownloadNum", arr[1]);
			Setting.SetConfig("SetupNum", arr[2]);
			Setting.SetConfig("PayNum", arr[5]);
			Setting.SetConfig("Version", arr[6]);		
			SetStatisticInfo();		
		}else{
			Setting.ShowMessage(Setting.GetText("StatisticFailure"));
		}
	}
		
	
	public void UpdateStatisticInfo() {
		Setting.SetConfig("OnlineUpdateTime",Setting.GetCurrentTime());
		String url=Setting.WebRoot+"Tools/UpdateActiveStatus.aspx?mobile="+UrlEncode.encode(Setting.GetPhoneNumber())+"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());
		wt.VisitUrl(url);
	}
	
	
	
	//获取网页内容
	public String getPageContent(String path)throws Exception{
		//可以获取网页的源代码
	    URL url = new URL(path);
		// A blocking GET with a five-second connect limit. The body is decoded with the platform
		// default charset, and the connection is closed even if reading throws.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		try {
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String html = new String(data);
			return html;
		} finally {
			conn.disconnect();
		}
	}
	//通过输入流获取网页的HTML代码
	public byte[] readInputStream(InputStream inStream) throws Exception {
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = 0;
	    // Copies in 1 KB chunks until read returns -1, then closes the stream.
	    while ((len = inStream.read(buffer)) != -1) {
	        outStream.write(buffer, 0, len);
	    }
	    inStream.close();
		return outStream.toByteArray();
    }
	
	/**
	 * Rebuilds the info text from config-backed statistics and the login state. Underscores in the
	 * tips and statistics become hyphens, while the registration line is kept as it is.
	 */
	private void SetStatisticInfo() {
		String regInfo=Setting.GetText("UnregisterTips");
		if(Setting.IsLogin()){
			regInfo=String.format(Setting.GetText("RegisteredTips"), Setting.LoginUser,Setting.LoginNick);
		}
		labelInfo.setText(("    "+Setting.GetText("AboutUsTips")+"        "+Setting.GetStatisticInfo()).replace("_", "-")+"\n\n        "+regInfo);
	}
}
