/*
 * Tests the translator window in its three modes: translate, voice changer and chat. The @Before
 * step opens it from the desktop and clears the fake synthesizer's played list, so each test sees
 * only its own speech. A spoken sentence is fed through the speak button and Desk.speak. The tests
 * then read the transcript TextView inside the first ScrollView, the requests counted by
 * HostServer, and the last text the synthesizer played. Mode and voice menus are checked through
 * their settings and the number of times each mode's tips appear.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Control.SelectDir;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostWebView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SynthesizerPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class LanguageMasterTest {
	/**
	 * The translation request path counted on HostServer.
	 */
	private static final String TRANSLATE = "public/2.0/bmt/translate";
	private Launcher l;
	private LanguageMaster lm;

	/** The desktop icon opens the translator in translate mode. */
	@Before
	public void open() throws Exception {
		l = Desk.start();
		SynthesizerPlayer.played.clear();
		Desk.tapIcon(l, "LanguageMaster");
		lm = Desk.window(l, LanguageMaster.class);
	}

	private String transcript() {
		return ((TextView) Desk.all(lm, ScrollView.class).get(0).getChildAt(0)).getText().toString();
	}

	private int count(String text) {
		// The limit -1 keeps trailing empty parts, so the part count minus one is the number of
		// occurrences. For example, "a.b." split on "." gives 3 parts, which means 2. The text is
		// quoted because the tips contain ".".
		return transcript().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	private void say(String words) throws InterruptedException {
		Desk.click(Desk.imageButton(lm, "speak"));
		Desk.waitThreads(() -> Desk.speak(words));
	}

	private void menu(String button, String... codes) {
		Desk.click(Desk.button(lm, button));
		for (String code : codes)
			Desk.menu(l, code);
	}

	private String lastPlayed() {
		List<String> p = SynthesizerPlayer.played;
		// Returns null when nothing has been spoken yet.
		return p.isEmpty() ? null : p.get(p.size() - 1);
	}

	@Test
	public void translateModeSpeaksTheTranslatorsReply() throws Exception {
		assertEquals("TranslateMode", Setting.GetConfig("OperateMode", ""));
		// Opening in translate mode shows its tips once.
		assertEquals(1, count("Translate mode."));
		say("我爱北京");
		assertEquals(1, HostServer.requestCount(TRANSLATE));
		assertTrue(transcript(), transcript().startsWith("你说：我爱北京\n\n机器人说：I love Beijing"));
		assertEquals("I love Beijing", lastPlayed());

		// A longer sentence comes from the recognizer in chunks; it is translated whole.
		Desk.click(Desk.imageButton(lm, "speak"));
		// A partial result (false) followed by the final one (true) is sent as one translation of
		// 我们喜欢北京.
		lm.onResults(new ArrayList<RecognizerResult>(List.of(new RecognizerResult("我们"))), false);
		Desk.waitThreads(() -> lm.onResults(new ArrayList<RecognizerResult>(List.of(new RecognizerResult("喜欢北京"))), true));
		assertEquals("we like Beijing", lastPlayed());
	}

	@Test
	public void voiceChangerSpeaksTheWordsBackAndLoadsNoRobot() throws Exception {
		menu("Mode", "ChangeSoundMode");
		assertEquals("ChangeSoundMode", Setting.GetConfig("OperateMode", ""));
		// Switching to the voice changer also sets the speaker to vixq.
		assertEquals("vixq", Setting.GetConfig("VoiceSpeaker", ""));
		// The mode's tips once, and neither the chat tips nor the robot page on the way.
		assertEquals(1, count("Voice changer mode."));
		assertEquals(0, count("Chat mode."));
		assertEquals(0, HostServer.requestCount("robot/"));
		say("hello there");
		assertTrue(transcript().startsWith("你说：hello there\n\n机器人说：hello there"));
		assertEquals("hello there", lastPlayed());
		// The words are spoken back unchanged, with no translation request.
		assertEquals(0, HostServer.requestCount(TRANSLATE));
	}

	/**
	 * The app's scripts fill the robot page's inputArea and click its inputButtonDiv, which
	 * sends the form; a second later the app reads the robot's answer in outputArea and speaks it.
	 */
	@Test
	public void chatModeHandsTheWordsToTheRobotPageAndSpeaksItsAnswer() throws Exception {
		menu("Mode", "ChatMode");
		assertEquals(1, count("Chat mode."));
		// Entering chat mode loads the robot page once.
		assertEquals(1, HostServer.requestCount("robot/"));
		// The window loads the robot page again two seconds after it opens; a user speaks later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (String[] chat : new String[][] { { "我爱音乐", "I love music" }, { "你是谁", "you am 谁" } }) {
			say(chat[0]);
			// 1.5 s covers the one-second wait before the app reads the robot's answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			String reply = "你说的是“" + chat[0] + "”，英文是：" + chat[1];
			assertTrue(transcript(), transcript().startsWith("你说：" + chat[0] + "\n\n机器人说：" + reply));
			assertEquals(reply, lastPlayed());
		}
	}

	@Test
	public void repeatSpeaksTheLastResultOrAsksForWordsFirst() throws Exception {
		Desk.click(Desk.imageButton(lm, "repeat"));
		assertEquals("Please say something first.", Desk.message());
		assertTrue(SynthesizerPlayer.played.isEmpty());
		say("谢谢");
		Desk.click(Desk.imageButton(lm, "repeat"));
		// Two plays: one from the spoken sentence and one from the repeat.
		assertEquals(2, SynthesizerPlayer.played.size());
		assertEquals("thank you", lastPlayed());
	}

	@Test
	public void saveWritesTheConversationToATextFile() throws Exception {
		say("我爱北京");
		Desk.click(Desk.imageButton(lm, "menubtn"));
		SelectDir sd = Desk.all(lm, SelectDir.class).get(0);
		Desk.click(Desk.button(sd, "OK"));
		String msg = Desk.message();
		// The message is "The chat was saved to " plus the path plus a final character, which is
		// removed.
		String path = msg.substring("The chat was saved to ".length(), msg.length() - 1);
		// The file goes under DownloadDir, named Chat followed by six digits and .txt.
		assertTrue(path, path.startsWith(Setting.DownloadDir) && path.matches(".*/Chat\\d{6}\\.txt"));
		String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		// The saved text has no blank line between the two speakers, unlike the on-screen
		// transcript.
		assertTrue(text, text.startsWith("你说：我爱北京机器人说：I love Beijing"));
		assertTrue(text.contains("Translate mode."));
		// The Menu key opens the same picker; its Cancel writes nothing.
		Desk.clearMessages();
		lm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Desk.click(Desk.button(Desk.all(lm, SelectDir.class).get(0), "Cancel"));
		assertNull(Desk.message());
	}

	@Test
	public void voiceAndMusicMenusStoreTheSettings() {
		menu("Voice", "eng_henry");
		assertEquals("henry", Setting.GetConfig("EnglishVoiceSpeaker", ""));
		// Voice menu items behave as a single choice: picking henry clears mary.
		assertTrue(Setting.getMenuStatus("eng_henry") && !Setting.getMenuStatus("eng_mary"));
		// Changing voice does not add the mode's tips again.
		assertEquals(1, count("Translate mode."));
		menu("Tools", "BgMusicSetting", "NoBgMusicSetting");
		assertEquals("NoBgMusicSetting", Setting.GetConfig("BgMusicSetting", ""));
		menu("Mode", "ChangeSoundMode");
		menu("Voice", "voice_vixf");
		assertEquals("vixf", Setting.GetConfig("VoiceSpeaker", ""));
		assertTrue(Setting.getMenuStatus("voice_vixf") && !Setting.getMenuStatus("voice_vixq"));
		assertEquals("ChangeSoundMode", Setting.GetConfig("OperateMode", ""));
		assertEquals(1, count("Voice changer mode."));
	}
}
