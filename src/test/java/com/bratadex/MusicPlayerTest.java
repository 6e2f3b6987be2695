/*
 * Robolectric tests of the music player window, with shadow media player and web view classes.
 * Test songs are copies of one short MP3 written under the card's Music folder. open() stores them
 * as the PlayList config and opens the player from the desktop, filling the l, mp and mpv fields
 * that tap, playing and drag read. Time moves only by idling the main looper, so song ends and
 * lyric refreshes happen inside idleFor calls. Values the player stores (PlayList, Volume) are
 * read back through Setting.GetConfig.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.MusicPlayView;
import com.bratadex.Control.SearchFiles;
import com.bratadex.Control.TextEditView;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostMediaPlayer;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = { ShadowHostWebView.class, ShadowHostMediaPlayer.class })
public class MusicPlayerTest {
	/** The server's song: 40 MPEG-1 Layer III frames of 1152 samples at 44.1 kHz. */
	static final File HELD = new File("stubs/host/data/song/QuietBand-Silence.mp3");
	// Integer arithmetic: 40*1152*1000 = 46080000, divided by 44100 gives 1044 ms. Multiplying
	// first keeps precision, and the product still fits in an int.
	static final int SONG_MS = 40 * 1152 * 1000 / 44100;
	private Launcher l;
	// The player window and its play view; null until open() or a test sets them.
	private MusicPlayer mp;
	private MusicPlayView mpv;

	/** Songs (the held one, repeated `copies` times) in a folder of the memory card. */
	private static File song(String name, int copies) throws Exception {
		// SDCardDir is joined directly, so it must already end with a separator.
		File f = new File(Setting.SDCardDir + "Music/" + name);
		// mkdirs also creates nested folders, such as "sub/" in the search test.
		f.getParentFile().mkdirs();
		// The copies are laid end to end, so copies=4 plays about four times as long; the lyrics
		// test needs this for its "00:04" total.
		byte[] one = Files.readAllBytes(HELD.toPath()), all = new byte[one.length * copies];
		for (int i = 0; i < copies; i++)
			System.arraycopy(one, 0, all, i * one.length, one.length);
		Files.write(f.toPath(), all);
		return f;
	}

	/** Opens the player from the desktop with these songs as its stored list. */
	private void open(File... songs) throws Exception {
		// Each path ends with ";", e.g. "a;b;", the same form the search writes and the first test
		// splits.
		String list = "";
		for (File f : songs)
			list += f.getPath() + ";";
		Setting.SetConfig("PlayList", list);
		Desk.tapIcon(l, "DeskMusicVideo");
		mp = Desk.window(l, MusicPlayer.class);
		mpv = Desk.all(mp, MusicPlayView.class).get(0);
		idleFor(100); // a frame: the list shows its rows
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock by ms, running every posted or delayed message due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void tap(String image) {
		Desk.click(Desk.imageButton(mpv, image));
	}

	/** The singer and song shown on top of the player, or null. */
	private String playing() {
		// The title is the TextView ending in " - " plus the SongWord text; that suffix is removed
		// to give the bare name.
		for (TextView t : Desk.all(mpv, TextView.class))
			if (t.getText().toString().endsWith(" - " + Setting.GetText("SongWord")))
				return t.getText().toString().replace(" - " + Setting.GetText("SongWord"), "");
		return null;
	}

	private static void drag(SeekBar bar, int to) {
		bar.setProgress(to);
		// setProgress alone does not report a finished drag, so onStopTrackingTouch is called by
		// hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void playlistFromTheAudioFilesUnderAFolder() throws Exception {
		l = Desk.start();
		File a = song("Alpha-One.mp3", 1), b = song("sub/Beta-Two.WMA", 1);
		song("notes.txt", 1);
		Desk.tapIcon(l, "DeskMusicVideo");
		// Opening without open() first shows the reset tip, which must be confirmed before the
		// search panel appears.
		assertEquals(Setting.GetText("MusicResetTips"), Desk.message());
		Desk.confirm();
		mp = Desk.window(l, MusicPlayer.class);
		SearchFiles sf = Desk.all(mp, SearchFiles.class).get(0);
		Desk.all(sf, TextEditView.class).get(0).SetText(a.getParent());
		Desk.click(Desk.button(sf, Setting.GetText("BtnFindDirQuery")));
		assertEquals(Setting.GetText("FileExtSearchTips"), Desk.message());
		Desk.confirm();
		// waitFor repeats its check until PlayList is no longer empty.
		Desk.waitFor("the search", () -> !Setting.GetConfig("PlayList", "").equals(""));
		// Compared as sets so the order of results does not matter. Both .mp3 and upper-case .WMA
		// count, the "sub" folder is searched, and notes.txt is left out.
		assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
				new HashSet<>(Arrays.asList(Setting.GetConfig("PlayList", "").split(";"))));
		assertNotNull(Desk.text(mp, String.format(Setting.GetText("StaticSongInfo"), 2)));
		assertTrue(Desk.all(mp, SearchFiles.class).isEmpty());
	}

	@Test
	public void playPauseStopPreviousAndNext() throws Exception {
		l = Desk.start();
		// /gone.mp3 does not exist, so the song count shown is 3, not 4.
		open(song("Alpha-One.mp3", 1), song("Beta-Two.mp3", 1), song("Gamma-Three.mp3", 1), new File("/gone.mp3"));
		assertNotNull(Desk.text(mp, String.format(Setting.GetText("StaticSongInfo"), 3)));
		// With no song ticked, next and previous play nothing.
		tap("player_bef");
		tap("player_pre");
		assertFalse(mp.player.isPlaying());
		Desk.click(Desk.button(mp.mpl, Setting.GetText("BtnSelectAll")));
		Desk.click(Desk.button(mp.mpl, Setting.GetText("BtnPlay")));
		assertEquals("AlphaOne", playing());
		assertTrue(mp.player.isPlaying());
		tap("player_pause");
		assertFalse(mp.player.isPlaying());
		tap("player_pause");
		assertTrue(mp.player.isPlaying());
		tap("player_stop");
		assertFalse(mp.player.isPlaying());
		assertNotNull(Desk.text(mpv, Setting.GetText("SelectMediaTips")));
		tap("player_play");
		assertTrue(mp.player.isPlaying());
		// Paused, then stopped, play plays the song again (as on a device, starting a stopped player
		// throws); paused, then moved on, pause pauses the next song.
		shadowOf(mp.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		tap("player_pause");
		tap("player_stop");
		tap("player_play");
		assertEquals("AlphaOne", playing());
		assertTrue(mp.player.isPlaying());
		tap("player_pause");
		// From the asserts, player_bef moves to the next song and player_pre to the previous one,
		// and both wrap around the three songs. Alpha→Beta, back to Alpha, then to Beta again; two
		// nexts give Gamma, then Alpha; previous from Alpha gives Gamma.
		tap("player_bef");
		tap("player_pause");
		assertFalse(mp.player.isPlaying());
		tap("player_pre");
		tap("player_bef");
		assertEquals("BetaTwo", playing());
		tap("player_bef");
		tap("player_bef");
		assertEquals("AlphaOne", playing());
		tap("player_pre");
		assertEquals("GammaThree", playing());
		// When a song ends the next one starts.
		idleFor(SONG_MS + 50);
		// Gamma ends and the next song wraps round to Alpha.
		assertEquals("AlphaOne", playing());
		// A long press on a row offers to play it.
		GridView grid = Desk.all(mp.mpl, GridView.class).get(0);
		// Row 1 is the second song, so the PlaySong entry plays Beta.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		Desk.menu(l, "PlaySong");
		assertEquals("BetaTwo", playing());
	}

	@Test
	public void lyricsFollowTheSongAndItsSeekBar() throws Exception {
		l = Desk.start();
		// Four copies make a song of about 4 s, long enough for lyric times of 0, 2 and 3 s.
		File f = song("QuietBand-Long.mp3", 4);
		new File(Setting.SongWordDir).mkdirs();
		// The lyric file is the song's file name plus ".lrc" in SongWordDir, with CRLF lines of
		// [mm:ss.xx] times after a [ti:] tag.
		Files.write(new File(Setting.SongWordDir + f.getName() + ".lrc").toPath(),
				"[ti:Long]\r\n[00:00.00]First line\r\n[00:02.00]Second line\r\n[00:03.00]Third line\r\n".getBytes("UTF-8"));
		open(f);
		TextView lyric = Desk.text(mpv, Setting.GetText("SongWordTips"));
		Desk.click(Desk.all(mp.mpl, CustomCheckBox.class).get(0));
		idleFor(300);
		// The current line may carry either star, so the pattern accepts both; the row of "="
		// signs comes before the line at 0 s.
		assertTrue(lyric.getText().toString(), lyric.getText().toString().matches("☆=+.*=+\n[★☆]First line\n☆Second line"));
		// The time text reads total | elapsed.
		assertNotNull(Desk.text(mpv, "00:04 | 00:00"));
		// Progress 2500 puts playback at 2.5 s, past Second line's 2.0 s, so it becomes current
		// and elapsed shows "00:02".
		drag(Desk.all(mpv, SeekBar.class).get(0), 2500);
		idleFor(300);
		assertTrue(lyric.getText().toString().matches("☆First line\n[★☆]Second line\n☆Third line"));
		assertNotNull(Desk.text(mpv, "00:04 | 00:02"));
		// 2.5 + 0.3 + 0.7 = 3.5 s, past 3.0 s, so Third line is now current.
		idleFor(700);
		assertTrue(lyric.getText().toString().matches("☆Second line\n[★☆]Third line"));
		// Closed, the player no longer refreshes its lyrics and frees the media player.
		Desk.click(Desk.imageButton(Desk.frame(l, "MusicPlayer"), "windowsbutton_close"));
		String shown = lyric.getText().toString();
		idleFor(300);
		assertEquals(shown, lyric.getText().toString());
		// State END means the media player was released on close.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp.player).getState());
	}

	@Test
	public void volumeAndMute() throws Exception {
		l = Desk.start();
		open(song("Alpha-One.mp3", 1));
		AudioManager am = (AudioManager) l.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		drag(Desk.all(mpv, SeekBar.class).get(1), 5);
		// The second seek bar sets volume as a tenth of the maximum: position 5 gives max*5/10,
		// e.g. 7 if max were 15.
		assertEquals(max * 5 / 10, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		idleFor(1000);
		tap("player_wave");
		// player_wave mutes to 0, and player_wave_over restores the earlier level.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		tap("player_wave_over");
		assertEquals(max * 5 / 10, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		Desk.click(Desk.imageButton(Desk.frame(l, "MusicPlayer"), "windowsbutton_close"));
		// Closing the window stores the volume as text.
		assertEquals("" + max * 5 / 10, Setting.GetConfig("Volume", ""));
	}

	@Test
	public void repeatAndRandomDecideTheNextSong() throws Exception {
		l = Desk.start();
		open(song("Alpha-One.mp3", 1), song("Beta-Two.mp3", 1), song("Gamma-Three.mp3", 1));
		Desk.click(Desk.button(mp.mpl, Setting.GetText("BtnSelectAll")));
		Desk.click(Desk.button(mp.mpl, Setting.GetText("BtnPlay")));
		// In the mode set by player_s, Alpha plays again once it has run for a song length.
		tap("player_s");
		assertEquals(Setting.GetText("SetRepeatModeSuccess"), Desk.message());
		idleFor(SONG_MS + 50);
		assertEquals("AlphaOne", playing());
		assertTrue(mp.player.isPlaying());
		// In the mode set by player_r, the song after Alpha ends is Beta.
		tap("player_r");
		assertEquals(Setting.GetText("SetSingleModeSuccess"), Desk.message());
		idleFor(SONG_MS);
		assertEquals("BetaTwo", playing());
		tap("player_xunhuan");
		assertEquals(Setting.GetText("SetRandomSuccess"), Desk.message());
		boolean outOfOrder = false;
		// Thirty next taps in random mode: each must change the position, and at least one must
		// not be before+1 mod 3, e.g. 0 to 2.
		for (int i = 0; i < 30; i++) {
			int before = mp.curPostion;
			tap("player_bef");
			assertNotEquals(before, mp.curPostion);
			outOfOrder |= mp.curPostion != (before + 1) % 3;
		}
		assertTrue(outOfOrder);
	}

	@Test
	public void resizeKeepsEachTopButtonsSize() throws Exception {
		l = Desk.start();
		open(song("Alpha-One.mp3", 1));
		View songs = Desk.button(mp, Setting.GetText("BtnSearchSong")), lyrics = Desk.button(mp, Setting.GetText("BtnSearchSongWord"));
		int songsWidth = songs.getLayoutParams().width, lyricsWidth = lyrics.getLayoutParams().width;
		// The widths differ, so the checks below prove each button kept its own width rather than
		// a shared one.
		assertNotEquals(songsWidth, lyricsWidth);
		Desk.click(Desk.imageButton(Desk.frame(l, "MusicPlayer"), "windowsbutton_max"));
		assertEquals(songsWidth, songs.getLayoutParams().width);
		assertEquals(lyricsWidth, lyrics.getLayoutParams().width);
	}
}
