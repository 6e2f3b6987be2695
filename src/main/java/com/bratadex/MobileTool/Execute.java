/*
 * Each method builds one intent and starts it from the given context; no result comes back, and a
 * missing target app shows up as the exception startActivity throws. Every intent carries the
 * new-task flag because the context may be a service, a receiver or the application rather than an
 * activity.
 */
package com.bratadex.MobileTool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Starts the Android intent for each job: apps, settings pages, web pages and files.
 */
public class Execute {

	// Launches the package's own start activity.
	public static void ExcuteApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void ExcuteApp(Context context, String packageName, String className) {
		// An explicit component with MAIN and LAUNCHER starts the named activity the way a tap on
		// a home-screen icon does.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Asks the system to uninstall the package.
	public static void UnInstallApp(Context context, String packageName) {
		// The package: URI names the app; the system shows its own confirm screen, and nothing
		// here learns whether the app was removed.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void ShowAppDetail(Context context, String packageName) {
		// Uri.fromParts builds package:<name>, the form the app details screen expects.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// action is an android.settings.* action, e.g. "android.settings.DATE_SETTINGS".
	public static void OpenSettingDlg(Context context, String action) {
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void OpenCalendarApp(Context context) {
		// A selector intent lets the system pick whichever app handles the calendar category
		// instead of naming one.
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Opens the page in the browser.
	public static void VisitUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Opens the address (e.g. a file to download) in the browser.
	public static void VisitWeb(Context context, String url) {
		VisitUrl(context, url);
	}

	// Opens the file with an app for its type, found from the extension.
	public static void openFile(Context context, File file) {
		String name = file.getName();
		// Takes the text after the last dot and lower-cases it for the lookup; for example,
		// Notes.TXT gives txt, and a name without a dot, such as README, uses the whole name,
		// readme.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openFile(Context context, String filePath) {
		openFile(context, new File(filePath));
	}

	// Goes to the home screen, which is this app's Launcher when it is the home app.
	public static void ShowHomeScreen(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
