/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no registry serves: the
 * recognizer's sample rates. Only the members this app uses.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate16k
	}
}
