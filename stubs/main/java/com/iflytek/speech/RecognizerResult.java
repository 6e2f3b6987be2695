/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no registry serves: one chunk
 * of recognised text. Only the members this app uses.
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
