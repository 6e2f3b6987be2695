/*
 * Each public call builds one query string, URL-encoding the user's values so that characters such
 * as & cannot split the query. Get sends the request and reads the whole reply through
 * FileOperate.ReadText.
 */
package com.bratadex.MobileTool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the app's own web service at Setting.WebRoot: plain HTTP GETs to
 * Tools/WebService.aspx?op=..., each returning the reply body as text. Call it off the UI thread.
 */
public class WebService {
	private static final int TIMEOUT = 15000;

	public WebService() {
	}

	/**
	 * Login check; the reply holds "ds=anyType{LoginStatus=..; NickName=..; };". Returns "" when
	 * the service cannot be reached.
	 */
	public String GetUserInfo(String user, String pass) {
		return Get("op=GetUserInfo&user=" + UrlEncode.encode(user) + "&pass=" + UrlEncode.encode(pass));
	}

	// Reports the device's system info; the reply is not used.
	public void UpdateSystemInfo(String si) {
		Get("op=UpdateSystemInfo&info=" + UrlEncode.encode(si));
	}

	private String Get(String query) {
		try {
			// WebRoot is joined without a separator, so it must end with '/'.
			HttpURLConnection conn = (HttpURLConnection) new URL(Setting.WebRoot
					+ "Tools/WebService.aspx?" + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				return FileOperate.ReadText(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// Timeouts, unreachable hosts and error replies all end up as IOException here, so
			// callers only ever see empty text.
			return "";
		}
	}
}
