/*
 * Follows the music player's online search. Asking for lyrics before any song plays is refused. A
 * song picked from the server's search page is downloaded, added to the play list and played, and
 * then its lyrics are fetched and shown. pick clicks the first getu: link in the overlay's
 * WebView, idling before and after so the page is loaded and the click handled.
 * ShadowHostMediaPlayer is installed so the test can poll isPlaying.
 */
package com.bratadex;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratadex.Control.SearchSong;
import com.bratadex.Control.SearchSongWord;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.HostServer;
import com.bratadex.host.ShadowHostMediaPlayer;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = { ShadowHostWebView.class, ShadowHostMediaPlayer.class })
public class SongSearchTest {
	/** Picks the first entry the server's search page lists in the overlay. */
	private static void pick(View overlay) {
		Desk.idle();
		ShadowHostWebView.of(Desk.all(overlay, WebView.class).get(0)).clickLink("getu:");
		Desk.idle();
	}

	@Test
	public void songAndItsLyricsFromTheServerArePlayed() throws Exception {
		Launcher l = Desk.start();
		Desk.tapIcon(l, "DeskMusicVideo");
		// The dialog shown when the player opens is answered with its negative button.
		Desk.answer(DialogInterface.BUTTON_NEGATIVE);
		MusicPlayer mp = Desk.window(l, MusicPlayer.class);
		TextView lyric = Desk.text(mp, Setting.GetText("SongWordTips"));
		// Lyrics are looked for by the song playing.
		Desk.click(Desk.button(mp, Setting.GetText("BtnSearchSongWord")));
		assertEquals(Setting.GetText("SearchWordTips"), Desk.message());
		assertTrue(Desk.all(mp, SearchSongWord.class).isEmpty());

		Desk.click(Desk.button(mp, Setting.GetText("BtnSearchSong")));
		pick(Desk.all(mp, SearchSong.class).get(0));
		Desk.waitFor("the song", () -> mp.player.isPlaying());
		File song = new File(Setting.SongDir + "QuietBand-Silence.mp3");
		// The file's length equals the size the server serves, which shows the whole download
		// landed in SongDir.
		assertEquals(16680, song.length());
		// PlayList stores each path preceded by a semicolon.
		assertEquals(";" + song.getPath(), Setting.GetConfig("PlayList", ""));
		assertEquals(song.getPath(), mp.mpl.lstSong.get(0));
		// Once the song is picked, its title line shows with the localised lyrics word, and the
		// search overlay has closed.
		assertNotNull(Desk.text(mp, "QuietBandSilence - " + Setting.GetText("SongWord")));
		assertTrue(Desk.all(mp, SearchSong.class).isEmpty());

		Desk.click(Desk.button(mp, Setting.GetText("BtnSearchSongWord")));
		pick(Desk.all(mp, SearchSongWord.class).get(0));
		Desk.waitFor("the lyrics", () -> Desk.all(mp, SearchSongWord.class).isEmpty());
		// The lyric file is requested exactly once. It is stored under SongWordDir as the song's
		// file name plus .lrc.
		assertEquals(1, HostServer.requestCount("Tools/lrc/QuietBand-Silence.lrc"));
		assertTrue(new File(Setting.SongWordDir + "QuietBand-Silence.mp3.lrc").isFile());
		// Lets 300 ms pass so the lyric view renders the loaded lines.
		MusicPlayerTest.idleFor(300);
		// The lyric view frames the heading with runs of = and marks lines with stars. Either star
		// is accepted on the title line.
		assertTrue(lyric.getText().toString().matches("☆=+.*=+\n[★☆]QuietBand - Silence\n☆The room is still"));
	}
}
