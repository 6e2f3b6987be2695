// Stands in for the audio decoder of Android's MediaPlayer under Robolectric, whose own shadow
// plays only sources a test has described. Used through @Config(shadows = ShadowHostMediaPlayer.class).
//
// setDataSource(path) of an MP3 file reads its MPEG audio frames, as a device's decoder does, and
// gives the shadow player the file's duration (the samples of all frames over the sample rate);
// the shadow then plays it in the Looper's time: position, seek and completion. A file that is
// not MP3 (no frame at its start after any ID3v2 tag) is left unknown, and setDataSource throws
// as for a source the decoder cannot read.
package com.bratadex.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(MediaPlayer.class)
public class ShadowHostMediaPlayer extends ShadowMediaPlayer
{
	// Layer III bit rates in kbit/s by bit-rate index: MPEG-1, then MPEG-2 and 2.5.
	private static final int[][] KBPS = {
		{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
		{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	private static final int[] RATES = { 44100, 48000, 32000 };

	@Implementation
	protected void setDataSource(String path) throws IOException
	{
		File f = new File(path);
		if (f.isFile())
		{
			int ms = durationMs(Files.readAllBytes(f.toPath()));
			if (ms > 0) addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 0));
		}
		super.setDataSource(path);
	}

	/** The play time in ms of the MPEG Layer III frames from the start of b (after an ID3v2 tag); 0 if none. */
	static int durationMs(byte[] b)
	{
		int i = 0;
		if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3')
			i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		double ms = 0;
		while (i + 4 <= b.length)
		{
			int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
			int version = h >>> 19 & 3, layer = h >>> 17 & 3, bitrate = h >>> 12 & 15, rate = h >>> 10 & 3;
			// Frame sync, a known version, Layer III, a bit rate and a sample rate.
			if (h >>> 21 != 0x7ff || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) break;
			boolean mpeg1 = version == 3;
			int hz = RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			int samples = mpeg1 ? 1152 : 576;
			i += samples / 8 * KBPS[mpeg1 ? 0 : 1][bitrate] * 1000 / hz + (h >>> 9 & 1);
			ms += samples * 1000.0 / hz;
		}
		return (int) ms;
	}
}
