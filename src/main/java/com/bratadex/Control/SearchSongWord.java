/*
 * Shows a lyric search window: a title bar, a web page that searches for lyrics by song name, and
 * a centred row of back and cancel buttons. The song name is encoded as GBK bytes, then Base64,
 * then URL-encoded, and passed as the "n" parameter of the search page address. When the page
 * reports a lyric link, or Confirm is clicked with a stored link, a download progress bar covers
 * the window and saves the file to lrcPath. The listener set through
 * setOnDownloadedSongWordListener gets either "CloseEvent" on cancel or lrcPath after a finished
 * download. AdjustPosition repeats the constructor's layout for a new size.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratadex.Alipay.Base64;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.io.UnsupportedEncodingException;

public class SearchSongWord extends SuperWindow{
	private Context context;
	private ImageButton windowBg;
	private Setting.Rect rcWnd;
	private TextView txtTips;
	private WindowButton buttonConfirm, buttonCancel, buttonBack;
	private WebControl wc;
	private EventPool.OperateEventListener listener;
	/**
	 * url holds the last link reported by the web page and stays empty until one arrives, so
	 * Confirm before any selection only shows a message.
	 */
	private String url="", lrcPath="";
	public SearchSongWord(Context context, String sMusicName, String lrcPath, android.widget.AbsoluteLayout.LayoutParams lp){
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		Setting s=new Setting();
		this.setBackgroundColor(Color.WHITE);
		this.lrcPath=lrcPath;
		windowBg=s.AddImageButton(this, 0, 0, 0, rcWnd.width, rcWnd.height);
		windowBg.setEnabled(false);
		windowBg.setBackgroundColor(Color.WHITE);
		txtTips=s.AddTextView(this, "歌词搜索", 0, 0, rcWnd.width, Setting.int60);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setGravity(Gravity.CENTER);
		txtTips.setTextSize(Setting.RatioFont(16));
		Setting.Rect rcTips=Setting.GetRect(txtTips);
		// If the GBK charset is unsupported, the exception is swallowed and the platform-default
		// bytes are kept.
		byte[] bMusicName=sMusicName.getBytes();
		try {
			bMusicName=sMusicName.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {}
		buttonConfirm=s.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcWnd.height-Setting.int70);
		Setting.Rect rcConfirm=Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonConfirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				download(url);
			}
		});
		
		buttonBack=s.AddWindowButton(this, R.drawable.btn_back, "返回", rcConfirm.width+10, rcConfirm.top);
		Setting.Rect rcBack=Setting.GetRect(buttonBack);
		buttonBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Navigates the embedded page back, so the user can return from a lyric detail
				// page to the result list.
				wc.GoBack();
			}
		});

		buttonCancel=s.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcConfirm.width+10, rcConfirm.top);
		Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EventPool ev=new EventPool();
				EventPool.OperateManager om=ev.new OperateManager();
				om.addOperateListener(listener);
				// Cancel reports "CloseEvent" to the stored listener instead of closing the window
				// itself.
				om.fireOperate("CloseEvent");
			}
		});
		
		// Confirm gets zero width, so only back and cancel are centred. With window width 600 and
		// both buttons 120 wide, x = (600-120-0-120-20)/2 = 170. The 20 covers the two 10-pixel
		// gaps.
		rcConfirm.width=0;
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width-rcCancel.width-rcConfirm.width-rcBack.width-20)/2, rcWnd.height-rcConfirm.height));
		Setting.Rect rcConfirm1=Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width, rcBack.height, rcConfirm1.right+10, rcConfirm1.top));
		rcBack=Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height, rcBack.right+10, rcConfirm1.top));
		// The web view fills the space between the title's bottom and the button row, minus a
		// 10-pixel margin.
		wc=new WebControl(context, new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm1.top-rcTips.bottom-10, 0, rcTips.bottom), Setting.GetUrl("Tools/LrcSearch.aspx")+"&n="+Setting.UrlEncode(Base64.encode(bMusicName)));
		wc.bringToFront();
		wc.setTag("WebControl");
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				url=event.getPara().toString();
				// A link reported by the page is stored for Confirm and also downloaded at once.
				download(url);
			}
		});
		this.addView(wc);
	}
	
	@Override
	public void AdjustPosition(android.widget.AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width, rcWnd.height));
		txtTips.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width, Setting.int60));
		Setting.Rect rcTips=Setting.GetRect(txtTips);
		Setting.Rect rcConfirm=Setting.GetRect(buttonConfirm.getLayoutParams());
		Setting.Rect rcBack=Setting.GetRect(buttonBack);
		Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
		rcConfirm.width=0;
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width-rcCancel.width-rcConfirm.width-rcBack.width-20)/2, rcWnd.height-rcConfirm.height));
		rcConfirm=Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width, rcBack.height, rcConfirm.right+10, rcConfirm.top));
		rcBack=Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcCancel.height, rcBack.right+10, rcConfirm.top));
		wc.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top-rcTips.bottom-10, 0, rcTips.bottom));
		// Any download progress bar child, found by its tag prefix, is stretched to cover the
		// resized window again.
		for(int ctrlIndex=0;ctrlIndex<this.getChildCount();ctrlIndex++){
			if(this.getChildAt(ctrlIndex).getTag()==null||!this.getChildAt(ctrlIndex).getTag().toString().startsWith("DownloadProcessBar")) continue;								
			((DownloadProcessBar)this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		}
	}
	
	private void download(String url){
		// Rejects an empty link or one containing "undefined", which the page can report when no
		// list entry is chosen.
		if(url.equals("")||url.toLowerCase().indexOf("undefined")!=-1){
			Setting.ShowMessage("请先从列表中选择歌词");
			return;
		}
		// The first four characters of the reported link are dropped before the rest is used as
		// the download address. The bar spans the whole window.
		DownloadProcessBar dpb=new DownloadProcessBar(context, url.substring(4), lrcPath, new android.widget.AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		dpb.setTag("DownloadProcessBar");
		dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String savedPath=event.getPara().toString();
				CloseWindow("DownloadProcessBar");
				// The bar is closed in both cases, but the listener is told the lyric path only
				// when the parameter is not "CloseEvent".
				if(!savedPath.equals("CloseEvent")){
					EventPool ev=new EventPool();
					EventPool.OperateManager om=ev.new OperateManager();
					om.addOperateListener(listener);
					om.fireOperate(lrcPath);
				}
			}
		});
		this.addView(dpb);
		dpb.bringToFront();
	}
	
	public void setOnDownloadedSongWordListener(EventPool.OperateEventListener listener){
		this.listener=listener;
	}
}
