package com.ad.task;

/**
 * The ad server. The code names none, so the default address is a placeholder; the system
 * property "bratadex.adserver" points it elsewhere (e.g. at this machine for runs and tests).
 */
public class AdConfig {
	/** Base URL, ending with '/'. */
	public static String baseUrl = System.getProperty("bratadex.adserver", "http://ads.example/");
	/** Appended to every query; starts with '&'. */
	public static String suffix = "&appkey=YOUR_AD_KEY";
}
