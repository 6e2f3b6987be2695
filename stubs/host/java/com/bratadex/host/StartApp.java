package com.bratadex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bratadex.BrataDex;
import com.bratadex.Launcher.Launcher;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command's run in the app's host, Robolectric, on a phone-sized screen with its
 * memory card in (the sandbox's external storage, so the app's folders stay out of the
 * machine's "/"): it starts the server stand-in, launches BrataDex as Android does, follows the activity BrataDex starts
 * to the Launcher, lets the desktop lay out and saves a picture of it as target/desktop.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** Launches BrataDex and the home screen it hands over to. */
	public static Launcher start() throws Exception {
		HostServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity brataDex = Robolectric.buildActivity(BrataDex.class).setup().get();
		Intent home = shadowOf(brataDex).getNextStartedActivity();
		ResolveInfo ri = brataDex.getPackageManager().resolveActivity(home, 0);
		home.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return launcher;
	}

	@Test
	public void run() throws Exception {
		View root = start().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/desktop.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
