/*
 * Wraps a WebView that loads network addresses, reports each page title to one listener, and shows
 * a cancelable progress dialog with a tip while a page loads. The constructor sets up the WebView
 * and installs a WebViewClient, which keeps link navigation inside the view and opens or closes
 * the dialog. It also installs a WebChromeClient, which forwards titles. VisitUrl starts a load.
 * If the WebView cannot be created, the constructor returns with no child, and VisitUrl's catch
 * absorbs the resulting failure.
 */
package com.bratadex.Control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.bratadex.MobileTool.Setting;

public class WebTransfer extends AbsoluteLayout
{      
	private WebView wv = null;
	private WebSettings ws = null;
	private EventPool.OperateEventListener listener;
	private ProgressDialog progressBar;
	/**
	 * Message of the progress dialog. An empty string means no dialog; a null value throws inside
	 * the guarded show call, so there is no dialog either.
	 */
	private String tips;
	
	/** 标题变化监听 */
	public void setOnGetTitleListener(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}
	
	/** 设置提示 */
	public void SetTips(String tips)
	{
		// Takes effect at the next page start.
		this.tips = tips;
	}
	
	/** 构造函数 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebTransfer(final Context context, String tipinfo)
	{  
		super(context);
		
		setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		
		// 提示信息
		tips = tipinfo;
		
		// 实例化一个WebView实例提供浏览功能 
		try { wv = new WebView(context); }
		catch(Exception ex) { return; }
		
		// 设置WebView属性
		ws = wv.getSettings();
        ws.setPluginsEnabled(true);
        ws.setAllowFileAccess(true);// 设置可以访问文件
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
        ws.setBuiltInZoomControls(true);// 支持缩放
        // Image loading is held back at first; both onPageStarted and onPageFinished lift the
        // block.
        ws.setBlockNetworkImage(true);  //把图片加载放在最后来加载渲染
        
        // 覆盖WebView默认通过第三方或系统浏览器打开网页的行为，使网页用WebView打开
        wv.setWebViewClient(new WebViewClient()
        {   
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {  
                // A network link loads in this view instead of being handed to another app; any
                // other address (a local file) is not loaded, as in VisitUrl.
                if (URLUtil.isNetworkUrl(url))
                    view.loadUrl(url);// 使用当前WebView处理跳转  
                return true;// true表示此事件在此处被处理，不需要再广播  
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Images are unblocked as soon as any load begins.
            	ws.setBlockNetworkImage(false); 
            	// The dialog of a load that a new one replaces closes first.
            	if (progressBar != null)
            		progressBar.dismiss();
            	// The dialog title comes from Setting.GetText("Tips"). The fourth argument makes
            	// it non-indeterminate and the fifth lets the user cancel it.
            	try { if (!tips.equals("") && context != null) progressBar = ProgressDialog.show(context, Setting.GetText("Tips"), tips, false, true); }
            	catch (Exception ex) {}
            	super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	ws.setBlockNetworkImage(false);
            	// 取消显示进度滚动条
            	if (progressBar != null)
            		progressBar.dismiss(); 
            	super.onPageFinished(view, url);
            }
        });
        
        // 设置网页的标题
        wv.setWebChromeClient(new WebChromeClient()
        {
        	// 加载进度变化
			@SuppressLint("NewApi")
			@Override 
         	public void onProgressChanged(WebView view, int newProgress)
         	{
        		super.onProgressChanged(view, newProgress);
         	}
        	
        	// 设置标题
			@SuppressLint("NewApi")
        	@Override 
         	public void onReceivedTitle(WebView view, String title)
         	{ 
        		// Each title gets a new manager with the listener current at that moment, and the
        		// title goes through Setting.DealNull before it is sent.
        		EventPool ep = new EventPool();
        		EventPool.OperateManager om = ep.new OperateManager();
        		om.addOperateListener(listener);
        		om.fireOperate(Setting.DealNull(title));
        		
            	// 取消显示进度滚动条
            	if (progressBar != null)
            		progressBar.dismiss(); 
            	
        		super.onReceivedTitle(view,title);
         	}
        });
		wv.requestFocus();
		// 将WebView添加到ViewGroup上显示
		addView(wv, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}
	
	/** Url正确性验证后进行访问 */
	public void VisitUrl(String url)
	{
		try
		{
			// Only network URLs load; anything else shows the UrlIsWrong text through
			// Setting.ShowMessage.
			if (URLUtil.isNetworkUrl(url))
				wv.loadUrl(url);
			else
				Setting.ShowMessage(Setting.GetText("UrlIsWrong"));
		}
		catch(Exception ex) {}
	}
}
