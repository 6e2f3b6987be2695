/*
 * Opens the browser on the host server's robot page with ASKED as its query, then clears
 * SynthesizerPlayer.played so each test sees only its own speech. Reading aloud must hand over the
 * page text in chunks of 500 characters. Voice input, after a faked long press on an edit field
 * and a spoken phrase, must load a javascript: URL that appends the words to the focused element.
 */
package com.bratadex;

import static org.junit.Assert.*;

import android.webkit.WebView;
import android.widget.EditText;

import com.bratadex.Launcher.Launcher;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;
import com.iflytek.speech.SynthesizerPlayer;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The browser's speech jobs: reading a page aloud and voice input into a form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class ReadAloudTest {
	// A long page with a form: the chat robot's answer to a long question.
	private static final String ASKED = String.join("", Collections.nCopies(60, "我爱北京"));
	private Launcher l;
	private WindowsIE ie;

	/** The desktop's browser icon, then the page's address typed and Go. */
	@Before
	public void open() throws Exception {
		l = Desk.start();
		Desk.tapIcon(l, "DeskIE");
		ie = Desk.window(l, WindowsIE.class);
		Desk.all(ie, EditText.class).get(0).setText(HostServer.root() + "robot/?q=" + URLEncoder.encode(ASKED, "UTF-8"));
		// The refresh button loads the address typed into the first EditText.
		Desk.click(Desk.imageButton(ie, "ierefresh"));
		Desk.idle();
		// Cleared after the page loads, so only output from the test's own action is counted.
		SynthesizerPlayer.played.clear();
	}

	@Test
	public void readAloudHandsThePageTextToThePlayerInChunks() {
		Desk.click(Desk.button(ie, "Tools"));
		Desk.menu(l, "ReadAloud");
		String text = "你说的是“" + ASKED + "”，英文是：" + String.join(" ", Collections.nCopies(60, "I love Beijing")) + " Send";
		List<String> chunks = SynthesizerPlayer.played;
		// Ceiling division: e.g. 1201 characters give (1201+499)/500 = 3 chunks.
		assertEquals((text.length() + 499) / 500, chunks.size());
		for (String chunk : chunks.subList(0, chunks.size() - 1))
			assertEquals(500, chunk.length());
		// Every chunk but the last is exactly 500 long, and joined they equal the text, so nothing
		// is dropped or added.
		assertEquals(text, String.join("", chunks));
	}

	@Test
	public void voiceInputAddsTheSpokenWordsToTheFieldPressed() {
		WebView wv = Desk.all(ie, WebView.class).get(0);
		ShadowHostWebView s = ShadowHostWebView.of(wv);
		// The hit test says the press landed on an edit field, which makes the long press start
		// voice input.
		s.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
		// A long press on the field: on a device the WebView's engine hands it to the view's
		// OnLongClickListener; under Robolectric there is no engine, so the press goes there here.
		s.getOnLongClickListener().onLongClick(wv);
		Desk.idle();
		Desk.speak("it's 北京");
		List<String> urls = s.loadedUrls();
		// The words are appended with += rather than replacing the value. The apostrophe is
		// escaped for the single-quoted script string; in the Java literal, \\' is a backslash
		// followed by a quote.
		assertEquals("javascript:try{document.activeElement.value+='it\\'s 北京';}catch(e){};", urls.get(urls.size() - 1));
	}
}
