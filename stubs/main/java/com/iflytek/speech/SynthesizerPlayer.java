/*
 * Stand-in for the iFlytek speech SDK's text-to-speech player (com.iflytek.speech), which no
 * registry serves. Speech needs a speaker: this player plays no sound. playText reports the
 * playing of the whole text to the listener (begin, 100 percent, end) on the main Looper, so the
 * callers' reading loops go on; cancel drops the reports not yet made. The setters only keep
 * their values.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SynthesizerPlayer {
	/** Every text handed to playText, in order, so a run or test can see what was spoken. */
	public static final List<String> played = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String voiceName;
	private int speed;
	private int volume;
	private String backgroundSound;

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void playText(String text, String params, final SynthesizerPlayerListener listener) {
		played.add(text);
		final int end = text.length();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayBegin();
				listener.onBufferPercent(100, 0, end);
				listener.onPlayPercent(100, 0, end);
				listener.onEnd(null);
			}
		});
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setBackgroundSound(String backgroundSound) {
		this.backgroundSound = backgroundSound;
	}
}
