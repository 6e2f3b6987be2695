/*
 * Percent-encodes text for use as a query value; for example, "a b&c" becomes "a+b%26c". UTF-8 is
 * a charset every Java platform must support.
 */
package com.bratadex.MobileTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes one query value as UTF-8 for the URLs the windows build.
 */
public class UrlEncode {
	public static String encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
