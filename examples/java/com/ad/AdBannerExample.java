/*
 * Shows the ad banner as the whole content of an activity: onCreate builds an AdBanner on the main
 * thread and sets it as the content view.
 */
package com.ad;

import android.app.Activity;
import android.os.Bundle;

import com.ad.banner.AdBanner;

/**
 * Example of the ad banner: an activity showing the ads of the ad server (AdConfig.baseUrl) one
 * after the other; a tap on the shown ad opens it.
 */
public class AdBannerExample extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new AdBanner(this));
	}
}
