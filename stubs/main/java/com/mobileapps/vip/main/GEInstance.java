/*
 * Stand-in for the entry point of the third-party ad / offer-wall SDK (com.mobileapps.vip), which
 * is not rebuilt. The offer wall is where users earn trial credits: here loadListAd and
 * setListSkin only keep state, show nothing and earn no credit.
 */
package com.mobileapps.vip.main;

import android.os.Handler;
import android.os.Looper;

public class GEInstance {
	/** Last message of the ad server (written by the ad task). */
	public static String requestMessage;
	/** The SDK's UI handler; this one takes the messages sent to it and shows nothing. */
	public static Handler uiHandler = new Handler(Looper.getMainLooper());
	/** Whether the banner is opened into the ad list. */
	public static boolean isOpenList;

	private static String listSkin;
	private static int listAdLoads;

	/** Would open the offer wall; here it only counts the call. */
	public static void loadListAd() {
		listAdLoads++;
	}

	public static void setListSkin(String skin) {
		listSkin = skin;
	}
}
