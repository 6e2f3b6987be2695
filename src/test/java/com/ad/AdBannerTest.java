/*
 * Tests the ad banner inside AdBannerExample under Robolectric, backed by the local host server.
 * It waits for the banner's ViewFlipper to be filled with two ads from the server, then taps each
 * ad in turn. Tapping a link-type-2 ad opens its URL, and the click is counted once even after a
 * double tap. Tapping a link-type-1 ad asks down.php and hands the APK to the system. The two
 * helpers bridge the app's background work and the main looper: await polls a condition, and
 * tasksDone drains the serial AsyncTask queue.
 */
package com.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bratadex.Desk;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;
import com.mobileapps.vip.main.GEInstance;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class AdBannerTest {
	/** Waits (bounded) for the banner's worker thread, running what it posts to the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The poll is capped at 1000 passes of 10 ms, about 10 s. Each pass idles the main looper,
		// so results the worker posted are applied before the condition is checked again.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Desk.idle();
		}
		// Checks the condition once more, so a timeout fails the test here and does not let it go
		// on with an empty banner.
		assertTrue(done.getAsBoolean());
	}

	/** Waits (bounded) for the ad tasks started so far, which run one after the other, then runs their ends. */
	static void tasksDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order. The countDown therefore runs only
		// after every ad task queued before it has finished; tasks queued later are not awaited.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The finished tasks' results were posted to the main looper, so idling runs them before
		// the test inspects intents.
		Desk.idle();
	}

	@Test
	public void bannerShowsTheServersAdsAndATapOpensTheShownAd() throws Exception {
		HostServer.start();
		// Reset runs before the activity is built, so the request counts asserted below come only
		// from this test's taps.
		HostServer.reset();
		AdBannerExample a = Robolectric.buildActivity(AdBannerExample.class).setup().visible().get();
		ViewFlipper flipper = Desk.all(a.getWindow().getDecorView(), ViewFlipper.class).get(0);
		// The ads arrive on a worker thread, so the flipper is still empty right after setup.
		await(() -> flipper.getChildCount() == 2);
		List<TextView> rows = Desk.all(flipper, TextView.class);
		assertEquals(" Read the news of the day", rows.get(0).getText().toString());
		assertEquals(" Call your friends in one tap", rows.get(1).getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, the one placed before the text.
		assertNotNull(rows.get(0).getCompoundDrawables()[0]);   // the logo the server serves

		// linktype 2: a double tap runs one task; the click is counted and the link opens
		flipper.performClick();
		// The second click comes before any task has finished. The checks below expect one started
		// activity and one appclick request.
		flipper.performClick();
		tasksDone();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://www.example.org/news", open.getDataString());
		// No second intent proves the double tap opened the link only once.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, HostServer.requestCount("ads/appclick.php"));

		// linktype 1, the next ad: the server gives a download id, and the APK is handed to the system
		flipper.showNext();   // as the banner flips (here the window reports itself hidden, so it does not flip by itself)
		// Desk.click also idles the main looper after the click.
		Desk.click(flipper);
		tasksDone();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("https://www.example.org/dialer.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(1, HostServer.requestCount("ads/down.php"));
		assertEquals("Downloading Quick Dialer", GEInstance.requestMessage);
	}
}
