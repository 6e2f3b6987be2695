/*
 * Holds one ad's fields and guards its tap action: start launches an AdTask for the item only
 * while no earlier task for it is marked running. describe joins the fields into one line of text.
 */
package com.ad.task;

import android.content.Context;

/**
 * One ad of the banner, from the ad list's JSON. A tap runs an AdTask for it, one at a time.
 */
public class AdItem {
	int appId;
	int linkType;     // 1 download and install, 2 open the link, other: the ad list
	String link;
	String title;
	String recommend;
	byte[] icon;      // PNG
	String packageName;
	boolean running = false;

	public AdItem(int appId, int linkType, String link, String title, String recommend, byte[] icon, String packageName) {
		this.appId = appId;
		this.linkType = linkType;
		this.link = link;
		this.title = title;
		this.recommend = recommend;
		this.icon = icon;
		this.packageName = packageName;
	}

	public String describe() {
		return "appid=" + appId + " linktype=" + linkType + " title=" + title + " link=" + link + " packagename=" + packageName;
	}

	/** Runs the ad's task unless one is still running (AdTask clears running when done). */
	public void start(Context context) {
		if (!running) {
			// Set before execute so that a second tap arriving in the meantime does nothing.
			running = true;
			new AdTask(this, context).execute();
		}
	}
}
