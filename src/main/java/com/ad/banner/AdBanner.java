/*
 * Builds the banner's views on the calling thread, then fetches the ad list over HTTP on a worker
 * thread. That worker stores the reply in response and then runs an AdLoader for this banner. The
 * container, flipper, click listener and handler are all assigned before Thread.start, so code run
 * from the worker sees them set.
 */
package com.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ad.task.AdConfig;
import com.mobileapps.vip.utils.ResourceUtils;

/**
 * Ad banner: fetches the ad list from the ad server on a worker thread and shows the ads one
 * after the other in a ViewFlipper; a tap starts the shown ad. Build it on the main thread.
 */
public class AdBanner extends LinearLayout {
	Context context;
	Handler handler;
	LinearLayout container;
	ViewFlipper flipper;
	int backgroundColor = 0xffffffff;
	int textColor = 0xff000000;
	String response = "Null";   // the ad list as the server sent it, "Null" when it failed

	public AdBanner(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		addView(container);
		flipper = new ViewFlipper(context);
		flipper.setOnClickListener(new AdClickListener(this));
		handler = new FlipperHandler(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Kept off the main thread so the UI never waits on the server; the URL is
				// baseUrl, then "list.php?", then the suffix.
				response = ResourceUtils.httpGet(AdConfig.baseUrl + "list.php?" + AdConfig.suffix, null, null);
				// Runs synchronously on this worker thread, only after response has been assigned.
				new AdLoader(AdBanner.this).run();
			}
		}).start();
	}

	static void log(AdBanner host, String msg) {
		Log.d("AdBanner", msg);
	}
}
