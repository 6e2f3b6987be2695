/*
 * Encodes bytes to text through android.util.Base64, where NO_WRAP leaves out the line breaks that
 * the default flags would add.
 */
package com.bratadex.Alipay;

/**
 * Standard Base64 (one line, with '=' padding) for passwords, device info and song names.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
