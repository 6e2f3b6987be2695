/*
 * Stand-in for the installer of the third-party ad SDK (com.mobileapps.vip), which is not
 * rebuilt: install() downloads nothing and installs nothing.
 */
package com.mobileapps.vip.utils;

import android.content.Context;

public class AppInstaller {
	public AppInstaller(Context context, String title, String recommend, String downloadUrl,
			byte[] icon, String packageName, int did) {
	}

	public void install() {
	}
}
