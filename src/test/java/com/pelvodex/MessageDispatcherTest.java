/*
 * Checks that DispatchExample.send, which returns the worker thread it started, brings its text to
 * the main thread as a toast. The test waits up to five seconds for the worker to end, then idles
 * the main looper so the posted toast is shown before its text is read.
 */
package com.pelvodex;

import static org.junit.Assert.*;

import com.bratadex.Desk;
import com.bratadex.host.ShadowHostWebView;
import com.pelvodex.service.DispatchExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class MessageDispatcherTest {
	@Test
	public void aMessageDispatchedOffTheMainThreadShowsAsAToast() throws Exception {
		Thread worker = DispatchExample.send(RuntimeEnvironment.getApplication(), "Your file is saved");
		worker.join(5000);
		assertFalse(worker.isAlive());
		Desk.idle();
		assertEquals("Your file is saved", ShadowToast.getTextOfLatestToast());
	}
}
