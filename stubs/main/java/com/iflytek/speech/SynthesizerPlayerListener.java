/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no registry serves: the
 * callbacks of a SynthesizerPlayer.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
