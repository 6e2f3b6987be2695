/*
 * Hosts a WebView sized to the control and intercepts link navigation. Its WebViewClient hands
 * "getu:" links to the listener through a fresh EventPool.OperateManager and lets every other URL
 * load in place.
 */
package com.bratadex.Control;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.bratadex.MobileTool.Setting;

/**
 * Embedded browser filling the control, JavaScript on. Pages open inside it; a page picks a file
 * to download with a "getu:" link, which is handed to the listener set by setOnGetUrlListener.
 */
public class WebControl extends AbsoluteLayout
{
	public WebView wv;
	private EventPool.OperateEventListener listener;

	public WebControl(Context context, AbsoluteLayout.LayoutParams lp, String url)
	{
		super(context);
		setLayoutParams(lp);
		wv = new WebView(context);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Hand-over: a page links <a href="getu:<file URL>[,<file name>]">; the listener gets "getu<file URL>[,<file name>]".
				if (url.startsWith("getu:"))
				{
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(listener);
					// The listener used is the one set when the link is followed, not the one
					// present at construction.
					om.fireOperate("getu" + url.substring(5));
					return true;
				}
				// Every other link opens in this control.
				return false;
			}
		});
		addView(wv, Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		// An empty url leaves the view blank until a page is loaded through wv.
		if (!url.equals("")) wv.loadUrl(url);
	}

	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		wv.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	/** 返回上一页 */
	public void GoBack()
	{
		// Does nothing on the first page of the history.
		if (wv.canGoBack()) wv.goBack();
	}

	public void setOnGetUrlListener(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}
}
