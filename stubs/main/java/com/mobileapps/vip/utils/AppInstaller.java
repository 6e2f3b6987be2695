/*
 * Stand-in for the installer of the third-party ad SDK (com.mobileapps.vip), which is not
 * rebuilt: in place of downloading the APK with a notification, install() hands its download
 * link to the system as an APK to view (ACTION_VIEW).
 */
package com.mobileapps.vip.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppInstaller {
	private final Context context;
	private final String downloadUrl;

	public AppInstaller(Context context, String title, String recommend, String downloadUrl,
			byte[] icon, String packageName, int did) {
		this.context = context;
		this.downloadUrl = downloadUrl;
	}

	public void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(downloadUrl), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
