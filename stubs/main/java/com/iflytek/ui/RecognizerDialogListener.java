/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.ui), which no registry serves: the callbacks
 * of a RecognizerDialog.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
