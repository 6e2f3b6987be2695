/*
 * Builds a browser window with an address bar, back, forward and refresh buttons, a menu bar, a
 * title strip, a bottom progress bar and a WebView, all placed by hand from each other's
 * rectangles. Page text is pulled from the loaded page through a JavaScript bridge into webText,
 * which ReadAloud speaks 500 characters at a time; onEnd moves to the next slice. Speech
 * recognition results are typed into the focused form field by injected script. Long presses,
 * downloads and menu actions open SelectDir and DownloadProcessBar children tagged by name, and
 * CloseWindow removes them again by tag. The URL history, favourites, home page and voice settings
 * are kept in Setting config strings.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratadex.Control.DownloadProcessBar;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.EventPool.OperateEvent;
import com.bratadex.Control.IETopMenuBar;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.MobileTool.ZipToFile;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WindowsIE extends SuperWindow implements SynthesizerPlayerListener,RecognizerDialogListener {
	/**
	 * The single WebView that every navigation, capture and script injection in this window goes
	 * through.
	 */
	private WebView wv = null;
	private WebSettings ws = null;
	private TextEditView txtUrl = null;
	private ImageButtonEx btnBack;
	private ImageButtonEx btnPre;
	private ImageButtonEx btnGo;
	private Handler handler=null;
	/**
	 * First URL accepted by VisitUrl; GoFirstPage returns to it. It stays empty until a network
	 * URL has been loaded.
	 */
	private String firstUrl="";
	private Bitmap icon=null;
	/**
	 * Latest page title from onReceivedTitle; SetShortcut and AddtoFavorate offer it, cut to 10
	 * characters, as the default name.
	 */
	private String title="";
	private ImageView imgInputLeft;
	private ImageView imgInputMid;
	private ImageView imgInputRight;
	private ImageView imgWebIcon;
	private ProgressBar progressBar;
	private IETopMenuBar tmb;
	private ImageView imgButtonBg;
	private TextView txtTitle;
	/**
	 * Plain text of the last finished page, filled by InJavaScriptLocalObj.showSource and read by
	 * ReadAloud and onEnd.
	 */
	private String webText="";
	/**
	 * page is the index of the slice being spoken; slice N covers characters N*500 up to
	 * (N+1)*500, capped at the text length.
	 */
	private int page=0,wordPerPage=500;
	
    /**
     * Set by GotoUrl when the URL carries the #BarCode marker, so the window closes itself once a
     * save is finished or cancelled.
     */
    private boolean isNeedClose=false;
    
    /**
     * True once the last chunk of a recognition result has been injected; VoiceInput resets it
     * before each dialog.
     */
    private boolean isGetWord=false;
    
    private RecognizerDialog iatDialog;
    
	private SynthesizerPlayer mSynthesizerPlayer;
	
	private Context context;
	
	@SuppressWarnings("deprecation")
	public WindowsIE(final Context context, LayoutParams lp) {
		super(context);
		
		this.context=context;
		
		this.setLayoutParams(lp);
		// rcWnd must be set before any Scale or rcWnd-based placement below, since the right-hand
		// controls and the progress bar are measured from its width and height.
		this.rcWnd=Setting.GetRect(lp);
				
		Setting s=new Setting();
		
		this.setBackgroundColor(Color.WHITE);
				
		btnBack=new ImageButtonEx(context,"ieback",new LayoutParams(Scale(31),Scale(34),0,0));
		btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Hiding the soft keyboard is best effort; a launcher lookup failure must not
					// stop the back navigation.
					Setting.GetLauncher(context).showSoftInput(false);
				}catch(Exception e){}
	    		if(wv.canGoBack()){
	    			wv.goBack();
	    		}
			}
		});
		this.addView(btnBack);
		Rect rcBack=Setting.GetRect(btnBack);
		
		// Each bar control is placed at the right edge of the one before it and shares its top and
		// height, so the order of creation here matches the left-to-right order on screen.
		btnPre=new ImageButtonEx(context,"iepre",new LayoutParams(Scale(28), rcBack.height,rcBack.right,rcBack.top));
		btnPre.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Setting.GetLauncher(context).showSoftInput(false);
				}catch(Exception e){}
	    		if(wv.canGoForward()){
	    			wv.goForward();
	    		}
			}
		});
		this.addView(btnPre);
		Rect rcPre=Setting.GetRect(btnPre);
		
		imgInputLeft=s.AddImageView(this, R.drawable.menu,rcPre.right,rcPre.top,Scale(46),rcPre.height);
		Rect rcInputLeft=Setting.GetRect(imgInputLeft);
		
		int iconHeight=Setting.int24;
		// The site icon sits inside the left input cap, 5 scaled units from its right edge and
		// centred vertically: with a cap height of 34 and icon 24, top is (34-24)/2 = 5.
		imgWebIcon=s.AddImageView(this, R.drawable.ie,rcInputLeft.right-Setting.Ratio(5)-iconHeight,(rcInputLeft.height-iconHeight)/2,iconHeight,iconHeight);
				
		imgInputRight=s.AddImageView(this, R.drawable.explorer_bg_right,rcWnd.width-Scale(8),rcPre.top,Scale(8),rcPre.height);
		Rect rcInputRight=Setting.GetRect(imgInputRight);
		
		// btnGo is anchored to the right cap before the middle strip exists, because imgInputMid's
		// width is the gap between the left cap and btnGo.
		btnGo=new ImageButtonEx(context,"ierefresh",new LayoutParams(Scale(26), rcPre.height,rcInputRight.left-Scale(26),rcPre.top));
		this.addView(btnGo);
		btnGo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Setting.GetLauncher(context).showSoftInput(false);
				}catch(Exception e){}
				String url=txtUrl.GetText();
				if(!url.toLowerCase().startsWith("http://")&&!url.toLowerCase().startsWith("https://")){
					url="http://"+url;
				}
				txtUrl.SetText(url);
				
				SaveHistory(url);
				
				VisitUrl(url);
			}
		});
		
		Rect rcBtnGo=Setting.GetRect(btnGo);
		
		imgInputMid=s.AddImageView(this, R.drawable.iemid, rcInputLeft.right,rcPre.top,rcBtnGo.left-rcInputLeft.right, rcPre.height);
		Rect rcInput=Setting.GetRect(imgInputMid);
		
		// The text field spans from the middle strip's left edge to 4 units short of btnGo, so it
		// never covers the refresh button.
		txtUrl=s.AddTextEditView(this, "", "", Setting.GetText("UrlHint"), 0, rcInput.left, rcBack.top, rcBtnGo.left-rcInput.left-Setting.int4, rcBack.height);
		txtUrl.GetEditText().setTextColor(Color.BLACK);
		txtUrl.GetEditText().setTextSize(Setting.RatioFont(14));
		txtUrl.GetEditText().setGravity(Gravity.CENTER_VERTICAL);
		txtUrl.GetEditText().setPadding(5, 0, 0, 0);
		txtUrl.GetEditText().setSingleLine();
		txtUrl.GetEditText().setBackgroundDrawable(null);
	
		// The menu bar starts below the address bar and the title strip below the menu bar; the
		// WebView later starts at the strip's bottom.
		tmb=new IETopMenuBar(context,new LayoutParams(rcWnd.width,Setting.int40,0,rcInputLeft.bottom));
		this.addView(tmb);
		
		Rect rcTmb=Setting.GetRect(tmb);
		imgButtonBg=s.AddImageView(this, R.drawable.explorer_bg, 0,rcTmb.bottom,rcWnd.width,Scale(20));
		
		Rect rcButtonBg=Setting.GetRect(imgButtonBg);
		
		txtTitle=s.AddTextView(this, "", rcButtonBg.left+5, rcButtonBg.top, rcButtonBg.width, rcButtonBg.height);
		txtTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtTitle.setTextSize(Setting.RatioFont(12));
		txtTitle.setSingleLine();
		
		progressBar=new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal); 
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
		progressBar.setPadding(-5, 0, -5, 0);
		progressBar.setSecondaryProgress(0);
        // The progress bar overlays the last 10 units of the window, on top of the WebView, and is
        // shown only while a page loads.
        this.addView(progressBar,new LayoutParams(rcWnd.width,Setting.int10,0,rcWnd.height-Setting.int10));
        
		progressBar.setVisibility(View.INVISIBLE);
		
		// The button, site icon and text field were added before or beside the background images;
		// raising them keeps them drawn over those images.
		btnGo.bringToFront();
		imgWebIcon.bringToFront();
		txtUrl.bringToFront();
		
		wv=new WebView(context);
	    
		ws=wv.getSettings();
		
		ws.setPluginsEnabled(true);
		ws.setAllowFileAccess(true);
		
		// 启用JavaScript
		ws.setJavaScriptEnabled(true); 
		// 设置支持缩放
		ws.setBuiltInZoomControls(true); 
		// 页面加载完成前不加载网络图片
		ws.setBlockNetworkImage(true); 
		
		// The bridge name local_obj must match the name used in the script that onPageFinished
		// injects.
		wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try{
					if(mSynthesizerPlayer!=null){
						mSynthesizerPlayer.cancel();
					}
					Setting.GetLauncher(context).CloseMenu();
				}catch(Exception e){}
				progressBar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				ws.setBlockNetworkImage(false);
				txtUrl.SetText(url);
				progressBar.setVisibility(View.INVISIBLE);
				view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('html')[0].innerText+'');");
				icon=wv.getFavicon();
				if(icon!=null){
					imgWebIcon.setImageDrawable(new BitmapDrawable(icon));
				}else{
					imgWebIcon.setImageResource(R.drawable.ie);
				}
				// The handler is notified at most once and then cleared, so later page loads send
				// nothing.
				if(handler!=null){
					handler.sendEmptyMessage(0);
					handler=null;
				}
				super.onPageFinished(view, url);
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
		        b.setTitle(Setting.GetText("IeConfirmDlg"));
		        b.setMessage(message);
		        b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                    result.confirm();
		                    }
		                });
		        b.setCancelable(false);
		        b.create();  
		        b.show();
				
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
			    AlertDialog.Builder b = new AlertDialog.Builder(context);
			    b.setTitle(Setting.GetText("IeSelectDlg"));
			    b.setMessage(message);
			    b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			                result.confirm();
			                }
			            });
			    b.setNeutralButton(android.R.string.cancel, 
			            new AlertDialog.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    result.cancel();
			                    }
			                });
			    b.setCancelable(false);
			    b.create();  
			    b.show();
				
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if(newProgress==100){
					progressBar.setVisibility(View.INVISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String webTtitle) {
				txtTitle.setText(Setting.GetText("IeTitle")+webTtitle);
				title=webTtitle;
				super.onReceivedTitle(view, webTtitle);
			}
		});
		
		wv.setLongClickable(true);
		wv.setClickable(false);
		
		wv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only image hits whose link ends in .png or .jpg get the save and wallpaper menu;
				// an editable field opens voice input and an empty spot acts like a desktop click.
				final  WebView.HitTestResult hitTestResult = wv.getHitTestResult();  
					if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE||hitTestResult.getType() ==
							WebView.HitTestResult.IMAGE_ANCHOR_TYPE||hitTestResult.getType() ==
							WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						final String filePath=hitTestResult.getExtra();
						if(filePath.toLowerCase().endsWith(".png")||filePath.toLowerCase().endsWith(".jpg")){
							// Each entry ends in ":Name", and those names are exactly the strings
							// compared in the listener below.
							Object[] menuArr=new Object[]{
								Setting.GetText("SaveWebFile")+"..-:SaveWebFile",
								Setting.GetText("SetAsVerticalBg")+"..:SetAsVerticalBg",
								Setting.GetText("SetAsHorezonBg")+"..-:SetAsHorezonBg",
								Setting.GetText("CancelMenu")+":CancelMenu"
							};
							
							MenuPanel mp=new MenuPanel(context,menuArr);
							mp.setTag("MenuPanel_1");
							mp.setOnMenuItemClickListener(new EventPool() .new OperateEventListener(){
								@Override
								public void Operate(OperateEvent event) {
									String menuName=event.getPara().toString();
							        
									if(menuName.equals("SaveWebFile")){
										SaveWebFile(filePath);
									}else if(menuName.equals("SetAsVerticalBg")){
										SetBg(filePath,true);
									}else if(menuName.equals("SetAsHorezonBg")){
										SetBg(filePath,false);
									}else if(menuName.equals("CancelMenu")){
										Setting.GetLauncher(context).DesktopClick();
									}
								}
				        	});
							// The menu goes into the launcher's layout rather than this window, so
							// it can cover the whole screen.
							Setting.GetLauncher(context).al.addView(mp);
						}
					}else if (hitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                        VoiceInput();
                    }else if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    	Setting.GetLauncher(context).DesktopClick();
                    }
				// The long press is always consumed, even for hit types that trigger nothing, so
				// no system text-selection menu appears.
				return true;
			}  
		});
		
		wv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					Setting.GetLauncher(context).DesktopClick();
				} catch (Exception e) {}
			}	
		});
		
		wv.requestFocus();
		this.addView(wv,new LayoutParams(lp.width,lp.height-rcButtonBg.bottom,0,rcButtonBg.bottom));
		
		progressBar.bringToFront();
		
		this.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter and Back key-downs are both consumed; Back steps through page history and
				// Enter has no action here, so neither reaches the launcher.
				if (event.getAction() == KeyEvent.ACTION_DOWN&&(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_BACK)) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
					    if (wv.canGoBack()) {
					        wv.goBack();
					    }
					}
					handled = true;
				}
				return handled;
			}
		});
		
		// Any download the page starts goes through the same save dialog as the long-press Save
		// menu.
		this.wv.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				SaveWebFile(url);
			}
		});
		
		this.txtUrl.GetEditText().setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER) {
					String url=txtUrl.GetText();
					VisitUrl(url);
					handled=true;
				}
				return handled;
			}
			
		});
	}
	
	@Override
	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		this.rcWnd=Setting.GetRect(lp);	
		btnBack.setLayoutParams(new LayoutParams(Scale(31),Scale(34),0,0));
		Rect rcBack=Setting.GetRect(btnBack);
		
		btnPre.setLayoutParams(new LayoutParams(Scale(28), rcBack.height,rcBack.right,rcBack.top));
		Rect rcPre=Setting.GetRect(btnPre);
		
		imgInputLeft.setLayoutParams(Setting.CreateLayoutParams(rcPre.right,rcPre.top,Scale(46),rcPre.height));	
		Rect rcInputLeft=Setting.GetRect(imgInputLeft);
		
		int iconHeight=Setting.int24;
		imgWebIcon.setLayoutParams(Setting.CreateLayoutParams(rcInputLeft.right-Setting.Ratio(5)-iconHeight,(rcInputLeft.height-iconHeight)/2,iconHeight,iconHeight));
				
		imgInputRight.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width-Scale(8),rcPre.top,Scale(8),rcPre.height));
		Rect rcInputRight=Setting.GetRect(imgInputRight);
		
		btnGo.setLayoutParams(new LayoutParams(Scale(26), rcPre.height,rcInputRight.left-Scale(26),rcPre.top));
		
		Rect rcBtnGo=Setting.GetRect(btnGo);
		
		imgInputMid.setLayoutParams(Setting.CreateLayoutParams(rcInputLeft.right,rcPre.top,rcBtnGo.left-rcInputLeft.right,rcPre.height));
		Rect rcInput=Setting.GetRect(imgInputMid);
		
		txtUrl.setLayoutParams(Setting.CreateLayoutParams(rcInput.left,rcBack.top,rcBtnGo.left-rcInput.left-Setting.int4,rcBack.height));
	
		tmb.AdjustPosition(new LayoutParams(rcWnd.width,Setting.int40,0,rcInputLeft.bottom));
		
		Rect rcTmb=Setting.GetRect(tmb);
		imgButtonBg.setLayoutParams(Setting.CreateLayoutParams(0, rcTmb.bottom,rcWnd.width,Scale(20)));
		
		Rect rcButtonBg=Setting.GetRect(imgButtonBg);
		
		txtTitle.setLayoutParams(Setting.CreateLayoutParams(rcButtonBg.left+5, rcButtonBg.top, rcButtonBg.width, rcButtonBg.height));
		
		progressBar.setLayoutParams(new LayoutParams(rcWnd.width,Setting.int10,0,rcWnd.height-Setting.int10));
		
		wv.setLayoutParams(new LayoutParams(lp.width,lp.height-rcButtonBg.bottom,0,rcButtonBg.bottom));
		
		// Layout changes can alter drawing order, so the overlay controls are raised again in the
		// same order as in the constructor.
		progressBar.bringToFront();
		
		btnGo.bringToFront();
		imgWebIcon.bringToFront();
		txtUrl.bringToFront();
		
		// A SelectDir dialog left open is resized to the whole new window and raised, so it keeps
		// covering the browser after a resize.
		for(int ctrlIndex=0;ctrlIndex<this.getChildCount();ctrlIndex++){
			if(this.getChildAt(ctrlIndex).getTag()!=null
					&&this.getChildAt(ctrlIndex).getTag().toString().startsWith("SelectDir")){
				((SelectDir)this.getChildAt(ctrlIndex)).AdjustPosition(new LayoutParams(rcWnd.width,rcWnd.height,0,0));
				((SelectDir)this.getChildAt(ctrlIndex)).bringToFront();
			}
		}
	}
	
	protected void SaveHistory(String url) {
		// History is one string with "tesufengefu" between URLs, newest first, capped at 10
		// non-blank entries. With "a" and "b" stored, saving "c" gives
		// "ctesufengefuatesufengefubtesufengefu".
		String IEFavorate=Setting.GetConfig("IEHistory","");
		// The check is a substring test on the whole string, so a URL already contained in a
		// longer stored one is not added again.
		if(IEFavorate.contains(url)==false){
			String[] urlArr=(url+"tesufengefu"+IEFavorate).split("tesufengefu");
			String urls="";
			for(int i=0,j=0;i<urlArr.length&&j<10;i++){
				String curUrl=urlArr[i].trim();
				if(!curUrl.equals("")){
					urls+=curUrl+"tesufengefu";
					j++;
				}
			}
			Setting.SetConfig("IEHistory", urls);
		}
	}

	/**
	 * Downloads the image into a dated folder under DownloadDir with a random 6-character name
	 * plus the URL's extension, then applies it as the portrait or landscape wallpaper. If the
	 * folder cannot be created, nothing happens.
	 */
	private void SetBg(final String filePath,final boolean isVertical) {
		final String descPath;
		final String downDir=Setting.DownloadDir+Setting.GetYMD()+"/";
		if(new File(downDir).exists()==false){
			new File(downDir).mkdirs();
		}
		if(new File(downDir).exists()){
			descPath=downDir+Setting.GenerateCheckCode(6)+Setting.GetFileExtNameFromUrl(filePath);
			DownloadProcessBar dpb=new DownloadProcessBar(context,filePath,descPath,new LayoutParams(rcWnd.width,rcWnd.height,0,0));
			dpb.setTag("DownloadProcessBar");
			dpb.setOnDownloadCompleteListener(new EventPool() .new OperateEventListener(){
				@Override
				public void Operate(OperateEvent event) {
					String savedPath=event.getPara().toString();
					// The progress view is removed first; the string "CloseEvent" instead of a
					// path means the download was stopped, and then the wallpaper is left alone.
					CloseWindow("DownloadProcessBar");
					if(!savedPath.equals("CloseEvent")){
						Bitmap bm ;
						try{
							bm=BitmapFactory.decodeFile(descPath);
						}catch (Exception e) {
							return;
						}
						if(bm==null){
							return;
						}
						boolean isCorrect;
						// The integer ratios of image to screen must match in both directions. For
						// a 720x1280 screen, portrait 1440x2560 gives 2 and 2, and 1080x1920 gives
						// 1 and 1, so both pass; a mismatch only asks the user before applying
						// anyway.
						if(isVertical){
							isCorrect=bm.getWidth()/Setting.ScreenWidth==bm.getHeight()/Setting.ScreenHeight;
						}else{
							isCorrect=bm.getWidth()/Setting.ScreenHeight==bm.getHeight()/Setting.ScreenWidth;
						}
						if(!isCorrect){
							new AlertDialog
								.Builder(context)
								.setTitle(Setting.GetText("Tips"))
								.setMessage(String.format(Setting.GetText("PictureSizeError"),Setting.ScreenWidth,Setting.ScreenHeight))
								.setIcon(R.drawable.icon_question)
								.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
								{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											   try{
												   Setting.GetLauncher(context).SetBackground(descPath,isVertical);
											   }catch (Exception e) {}
										}
								} 
								).setNegativeButton(Setting.GetText("Cancel"),new DialogInterface.OnClickListener()
								{
										public void onClick(DialogInterface dialog, int whichButton)
										{
								               dialog.cancel();
								        }
								}).show();
						}else{
							try{
								Setting.GetLauncher(context).SetBackground(descPath,isVertical);
							}catch (Exception e) {}
						}
					}
				}
        	});
			this.addView(dpb);
			dpb.bringToFront();
		}
	}

	/**
	 * Asks for a destination with SelectDir, then downloads there with DownloadProcessBar; the two
	 * children are found again by their tags, "SelectDir" and "DownloadProcessBar", when
	 * CloseWindow removes them.
	 */
	private void SaveWebFile(final String filePath) {
		SelectDir sd=new SelectDir(context,"SetPhotoDir",Setting.GetText("SaveWebFileTips"),Setting.GetFileNameFromUrl(filePath),SelectDir.SelectMode.DirFile,new LayoutParams(Setting.ScreenWidth,rcWnd.height,0,0));
    	sd.bringToFront();
    	sd.setTag("SelectDir");
    	sd.setOnSelectedDirListener(new EventPool() .new OperateEventListener(){
			@Override
			public void Operate(OperateEvent event) {
				final String orgDescPath=event.getPara().toString();
				
				CloseWindow("SelectDir");
				
				// "CloseEvent" means the user cancelled the folder choice; a window opened from a
				// #BarCode link closes itself then too.
				if(orgDescPath.equals("CloseEvent")){
		    		if(isNeedClose){
		    			Close();
		    		}
		    	}else{
					DownloadProcessBar dpb=new DownloadProcessBar(context,filePath,orgDescPath,new LayoutParams(rcWnd.width,rcWnd.height,0,0));
					dpb.setTag("DownloadProcessBar");
					dpb.setOnDownloadCompleteListener(new EventPool() .new OperateEventListener(){
						@Override
						public void Operate(OperateEvent event) {
							String savedPath=event.getPara().toString();
							CloseWindow("DownloadProcessBar");
							if(!savedPath.equals("CloseEvent")){
								// Files from a /Tools/sound/ URL are archives unpacked into the
								// app folder, and only when every entry stays inside it; any
								// failure during the check or unpacking is silently dropped.
								if(filePath.contains("/Tools/sound/")){
									try{
										if(isZipInsideDir(orgDescPath, Setting.CurrentAppPath)){
											ZipToFile.upZipFile(orgDescPath, Setting.CurrentAppPath);
											Setting.ShowMessage(Setting.GetText("WebAlarmSetSuccess"));
										}
									}catch(Exception e){}
								}else{
									// Any other file gets a dialog offering to open it; either
									// button closes a #BarCode window afterwards.
									new AlertDialog
									.Builder(context)
									.setTitle(Setting.GetText("Tips"))
									.setMessage(String.format(Setting.GetText("FileSavedSuccess"),orgDescPath))
									.setIcon(R.drawable.icon_question)
									.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
									{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												   try{
													   Execute.openFile(context, orgDescPath);
													   if(isNeedClose){
														   Close();
													   }
												   }catch (Exception e) {}
											}
									} 
									).setNegativeButton(Setting.GetText("Cancel"),new DialogInterface.OnClickListener()
									{
											public void onClick(DialogInterface dialog, int whichButton)
											{
									               dialog.cancel();
									               if(isNeedClose){
														Close();
													}
									        }
									}).show();}
								}
							}
						
					});
					addView(dpb);
					dpb.bringToFront();
		    	}
			}
    	});
    	addView(sd);
    	sd.bringToFront();
	}

	/**
	 * Resolves each entry name against the canonical base folder and returns false as soon as one
	 * lands outside it; for example, with base "/app", an entry "../x" resolves to "/x" and fails.
	 * An empty archive returns true, and any I/O error returns false. The archive is always closed
	 * in finally.
	 */
	private static boolean isZipInsideDir(String zipPath, String baseDir) {
		ZipFile zf=null;
		try{
			zf=new ZipFile(zipPath);
			File baseFile=new File(baseDir).getCanonicalFile();
			String base=baseFile.getPath();
			Enumeration<? extends ZipEntry> entries=zf.entries();
			while(entries.hasMoreElements()){
				String target=new File(baseFile, entries.nextElement().getName()).getCanonicalPath();
				// The separator is appended before the prefix test so that "/app2/x" is not
				// treated as inside "/app".
				if(!target.equals(base)&&!target.startsWith(base.endsWith(File.separator)?base:base+File.separator)){
					return false;
				}
			}
			return true;
		}catch(IOException e){
			return false;
		}finally{
			if(zf!=null){
				try{
					zf.close();
				}catch(IOException e){}
			}
		}
	}

	public void SetShortcut() {
		// Offers the page title, cut to 10 characters, as the shortcut name; the current
		// address-bar text becomes the target and the favicon, when there is one, becomes the
		// icon.
		final EditText edit=new EditText(context);
		final String titleStr=Setting.Substring(title, 10,"..");
		edit.setText(titleStr);
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context).setIcon(R.drawable.icon_alert)
		.setTitle(Setting.GetText("InputTips"))
		.setMessage(Setting.GetText("CreateIEShortcutTips"))
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 String newTitle=edit.getText().toString().trim();
	        	 if(newTitle.equals("")){
	        		 Setting.ShowMessage(Setting.GetText("IEShortcutFailure"));
	        	 }else{
	        		 try{
	        			Drawable bd=null;
	        			Bitmap icon=wv.getFavicon();
	        			if(icon!=null){
	        				bd=new BitmapDrawable(icon);
	        			}
		        		 if(Setting.GetLauncher(context).AddIEShortCut(newTitle,txtUrl.GetText(),bd)){
		        			Setting.ShowMessage(Setting.GetText("CreateShutCutSuccess"));
		        			// The browser window closes only when the launcher reports that the
		        			// shortcut was added.
		        			Close();
		        		}else{
		        			Setting.ShowMessage(Setting.GetText("MenuCreateShutCutFailure"));
		        		}
	        		 }catch(Exception e){}
	        	 }
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	@Override
    protected void onDetachedFromWindow() {     
         // Errors thrown while the base view detaches are swallowed so that removing this window
         // cannot crash the launcher.
         try{
              super.onDetachedFromWindow();
         }catch(Exception e){}
    } 
	
	@Override
    protected void onAttachedToWindow() {     
         super.onAttachedToWindow();
    } 

	@Override
	public void setVisibility(int visibility) {
		// The frame hides its content too, so a minimise asks twice: the second ask loads nothing.
		if(visibility==getVisibility()) return;
		super.setVisibility(visibility);
		// Hiding loads a blank page, which stops playback and scripts of the current page; showing
		// it again steps back from that blank page to the previous one.
		if(visibility==View.INVISIBLE){
			if(txtUrl.GetText().equals("about:blank")==false){
				wv.loadUrl("about:blank");
			}
		}else if(visibility==View.VISIBLE){
			if(txtUrl.GetText().equals("about:blank")&&wv.canGoBack()){
				wv.goBack();
			}
		}
	}

	public void GotoUrl(String url) {
		if(url.contains("#BarCode")){
			this.isNeedClose=true;
			url=url.replace("#BarCode", "");
		}
		txtUrl.GetEditText().setText(url);
		VisitUrl(url);
	}
	
	private void VisitUrl(String url){
		try{
			// Only http and https URLs are loaded; anything else, including an empty string, just
			// shows the UrlIsWrong message.
			if(URLUtil.isNetworkUrl(url)){
	    		if(firstUrl.equals("")){
	    			firstUrl=url;
	    		}
	    		wv.loadUrl(url);	    			    		
	    	}else{
	    		Setting.ShowMessage(Setting.GetText("UrlIsWrong"));
	    	}
		}catch(Exception e){}
	}
	
	public void SetHome(){
		final EditText edit=new EditText(context);
		final String title=txtUrl.GetText();
		edit.setText(title);
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context).setIcon(R.drawable.icon_alert)
		.setTitle(Setting.GetText("InputTips"))
		.setMessage(Setting.GetText("IeSetHomeTips"))
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 String newTitle=edit.getText().toString().trim();
	        	 if(newTitle.equals("")){
	        		 Setting.ShowMessage(Setting.GetText("IeSetHomeFailure"));
	        	 }else{
		    		 String url=newTitle;
		    		 if(!url.toLowerCase().startsWith("http://")&&!url.toLowerCase().startsWith("https://")){
		    			 url="http://"+url;
		    		 }
		    		 Setting.SetConfig("IeHome",url);
		    		 Setting.ShowMessage(Setting.GetText("IeSetHomeSuccess"));
	        	 }
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	@Override
	public void FireCloseWindows() {
		// Loading a blank page stops the current page before the window goes away, and StopRead
		// ends any speech still running.
		if(wv!=null){
			wv.loadUrl("about:blank");
		}
		StopRead();
	}

	public void GoHome() {
		// Falls back to the home.aspx URL from Setting when no home page has been saved.
		String url=Setting.GetConfig("IeHome",Setting.GetUrl("home.aspx"));
		VisitUrl(url);
	}

	public void GoFirstPage() {
		VisitUrl(firstUrl);
	}

	public void NewWindow() {
		Execute.VisitUrl(context,Setting.GetUrl("home.aspx"));
	}

	public void SaveAsPic() {
		// The file name is "WebShot" plus a 6-character random code and .jpg; the folder is picked
		// in a SelectDir child.
		SelectDir sd=new SelectDir(context,"SetPhotoDir",Setting.GetText("SaveWebFileTips"),"WebShot"+Setting.GenerateCheckCode(6)+".jpg",SelectDir.SelectMode.DirFile,new LayoutParams(Setting.ScreenWidth,rcWnd.height,0,0));
    	sd.bringToFront();
    	sd.setTag("SelectDir");
    	sd.setOnSelectedDirListener(new EventPool() .new OperateEventListener(){
			@Override
			public void Operate(OperateEvent event) {
				final String orgDescPath=event.getPara().toString();
				
				CloseWindow("SelectDir");
				
				if(!orgDescPath.equals("CloseEvent")){
	    			try {
						// The whole page content, not only the visible area, is drawn into an
						// RGB_565 bitmap sized to the picture and then saved; any exception along
						// the way shows the CaptureWebFailure message instead.
						Picture picture = wv.capturePicture();  
						Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);  
						Canvas c = new Canvas(bmp);  
						picture.draw(c);
						Setting.saveMyBitmap(bmp, orgDescPath);
						new AlertDialog
						.Builder(context)
						.setTitle(Setting.GetText("Tips"))
						.setMessage(String.format(Setting.GetText("CaptureWebSuccess"),orgDescPath))
						.setIcon(R.drawable.icon_question)
						.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
						{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									   try{
										   Execute.openFile(context, orgDescPath);
									   }catch (Exception e) {}
								}
						} 
						).setNegativeButton(Setting.GetText("Cancel"),new DialogInterface.OnClickListener()
						{
								public void onClick(DialogInterface dialog, int whichButton)
								{
						               dialog.cancel();
						        }
						}).show();
					} catch (Exception e) {
						Setting.ShowMessage(Setting.GetText("CaptureWebFailure"));
					}
		    	}
			}
    	});
    	addView(sd);
    	sd.bringToFront();
	}
	
	@Override
	public void CloseWindow(String name) {
		// Removes every direct child whose tag text equals the name; children without a tag are
		// skipped.
		for(int i=0;i<getChildCount();i++){
			if(getChildAt(i).getTag()!=null){
				String wndName=getChildAt(i).getTag().toString();
				if(wndName.equals(name)){
					try{
						removeViewAt(i);
					}catch(Exception e){}
				}
			}
		}		
	}

	@Override
	public void FireSpecialOperate() {
		if(wv!=null){
			if(wv.canGoBack()){
				wv.goBack();
			}
		}
	}

	public void GoBack() {
		if(wv.canGoBack()){
			wv.goBack();
		}
	}

	public void GoForward() {
		if(wv.canGoForward()){
			wv.goForward();
		}
	}

	public void OpenWeb() {
		final EditText edit=new EditText(context);
		edit.setText("http://");
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context).setIcon(R.drawable.icon_alert)
		.setTitle(Setting.GetText("InputTips"))
		.setMessage(Setting.GetText("InputWebTips"))
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 String newTitle=edit.getText().toString().trim();
	        	 if(!newTitle.equals("")){
	        		 String url=newTitle;
	        		 if(!url.toLowerCase().startsWith("http://")&&!url.toLowerCase().startsWith("https://")){
	        			 url="http://"+url;
	        		 }
	        		 SaveHistory(url);
	        		 VisitUrl(url);
	        	 }
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	public void AddtoFavorate() {
		final EditText edit=new EditText(context);
		String webTitle=Setting.Substring(title, 10,"..");
		edit.setText(webTitle);
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context).setIcon(R.drawable.icon_alert)
		.setTitle(Setting.GetText("InputTips"))
		.setMessage(Setting.GetText("InputFavoTitleTips"))
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 String newTitle=edit.getText().toString().trim();
	        	 if(newTitle.equals("")){
	        		 Setting.ShowMessage(Setting.GetText("InputWebTitleNull"));
	        	 }else{
	        		// Each favourite is the title and URL joined by "tesudefengefu", and entries
	        		// are kept in the same newest-first list of at most 10, separated by
	        		// "tesufengefu", as the history.
	        		String curPage=newTitle+"tesudefengefu"+txtUrl.GetText();
					String IEFavorate=Setting.GetConfig("IEFavorate","");
					// A page already stored under the same title and URL is not added again, and
					// no message is shown in that case.
					if(IEFavorate.contains(curPage)==false){
						String[] urlArr=(curPage+"tesufengefu"+IEFavorate).split("tesufengefu");
						String url="";
						for(int i=0,j=0;i<urlArr.length&&j<10;i++){
							String curUrl=urlArr[i].trim();
							if(!curUrl.equals("")){
								url+=curUrl+"tesufengefu";
								j++;
							}
						}
						Setting.SetConfig("IEFavorate", url);
						Setting.ShowMessage(Setting.GetText("SaveFavorateSuccess"));
					}
	        	 }
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	public void OpenUrl(String url) {
		VisitUrl(url);
	}
	
	public void ReadAloud(boolean isNew) {
		// A new reading starts from slice 0; a call from onEnd keeps the page already advanced.
		if(isNew){
			page=0;
		}
		// The player is created once and reused, so voice, speed, volume and background sound are
		// applied again on every call.
		if(null==mSynthesizerPlayer){
			  mSynthesizerPlayer= SynthesizerPlayer.createSynthesizerPlayer(context, "appid=YOUR_APP_ID");
			}
	    
		String role=Setting.GetConfig("VoiceSpeaker",Setting.IsEnglish?"mary":"vixq");
		mSynthesizerPlayer.setVoiceName(role);
		mSynthesizerPlayer.setSpeed(50);
		mSynthesizerPlayer.setVolume(100);
		
		String music;
		// Background sound is on ("1") unless the setting was changed away from
		// HaveBgMusicSetting.
		if(Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting").equals("HaveBgMusicSetting")){
			music="1";
		}else{
			music="0";
		}
		mSynthesizerPlayer.setBackgroundSound(music);
	      
		try{
		      // The end index is capped at the text length: with 1200 characters, page 2 reads
		      // characters 1000 to 1200.
		      String txt=webText.substring(page*wordPerPage,(page+1)*wordPerPage>webText.length()?webText.length():(page+1)*wordPerPage);
		      // Passing this as the listener makes onEnd run after each slice, which drives the
		      // reading onward; a failure here ends the reading silently.
		      mSynthesizerPlayer.playText(txt,null,this);
		}catch(Exception e){}
	}

	@SuppressWarnings("unused")
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			webText=html;
		}
	}

	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {
		
	}
	@Override
	public void onPlayBegin() {
		
	}
	@Override
	public void onPlayPaused() {
		
	}
	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {
		
	}
	@Override
	public void onPlayResumed() {
		
	}
	@Override
	public void onEnd(SpeechError error) {
		if(error==null){
			page++;
			if(page<=(int)((float)webText.length()/(wordPerPage*1.0f))){
				ReadAloud(false);
			}
		}
	}

	public void VoiceInput() {
		// The dialog is created once with this window as its listener; later calls reuse it.
		if(iatDialog==null){
			iatDialog = new RecognizerDialog(context,"appid=YOUR_APP_ID");
			iatDialog.setListener(this);
		}
		isGetWord=false;
		showIatDialog();
	}
	
	  public void showIatDialog() {
			// 设置参数
		  	String engine="sms";
			// Engine and sample rate are set again before every show, so each dialog uses the sms
			// engine at 16 kHz.
			iatDialog.setEngine(engine, "", null);
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			iatDialog.show();
		}
	  
	    @Override
	    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			if(!isGetWord) {
				// Each chunk of a longer sentence is added until the last one is in.
				isGetWord=isLast;
	
				// Only results that arrive before the final chunk has been handled are injected;
				// once isLast is seen, later calls are ignored until VoiceInput runs again.
				StringBuilder builder = new StringBuilder();
				for (RecognizerResult recognizerResult : results) {
					builder.append(recognizerResult.text);
				}
	    	    	String res = builder.toString().replace("\r", "").replace("\n", "");
	    	    	// 转义后再拼入脚本字符串
	    	    	res = res.replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes were escaped before quotes, so the backslash added in front of each
				// quote is not doubled; the text is appended to whatever element has focus, and
				// script errors are caught inside the page.
				wv.loadUrl("javascript:try{document.activeElement.value+='" + res + "';}catch(e){};");
				return;
			}
	    }

	public void SetVoice(String voiceValue) {
		// VoiceEngines holds "label:value" pairs separated by commas; each value becomes a
		// "voice_value" menu id so the chosen voice can be marked checked among them.
		String voice[]=Setting.GetText("VoiceEngines").split(",");
		String voices="";
		for(int i=0;i<voice.length;i++){
			String menuPara[]=voice[i].split(":");
			voices+="voice_"+menuPara[1]+",";
		}
		Setting.setMenuStatus(voices,"voice_"+voiceValue);
		Setting.SetConfig("VoiceSpeaker", voiceValue);
	}

	public void SetBgMusicSetting(String menuName) {
		// Marks one of the two background-music menu items and stores the choice that ReadAloud
		// reads.
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting",menuName);
		Setting.SetConfig("BgMusicSetting", menuName);
	}

	public void ClearHistory() {
		Setting.SetConfig("IEHistory", "");
	}

	public void StopRead() {
		if(mSynthesizerPlayer!=null){
			// Setting page to 1000 before cancelling keeps onEnd from starting another slice for
			// any text shorter than 500,500 characters, since it would need page 1001 to stay
			// within the limit.
			page=1000;
			mSynthesizerPlayer.cancel();
		}
	}
}
