// Stands in for the app's own web server (Setting.WebRoot): a small HTTP server on 127.0.0.1 that
// answers the pages the app requests, computing each reply from the query and the data it holds
// (stubs/host/data, read relative to the working directory, the project root).
package com.bratadex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class HostServer
{
	/** The app version the server reports as current (AboutUs field 6). */
	public static final String VERSION = "1.0";
	static final File DATA = new File(System.getProperty("user.dir"), "stubs/host/data");

	private static String root;
	private static final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Map<String, String>> lastQueries = new ConcurrentHashMap<String, Map<String, String>>();
	// Figures for Tools/UpdateActiveStatus.aspx, counted from the requests served.
	static final Set<String> mobiles = ConcurrentHashMap.newKeySet();
	static final Set<String> activeMobiles = ConcurrentHashMap.newKeySet();
	static final Set<String> systemReports = ConcurrentHashMap.newKeySet();
	static final AtomicInteger downloads = new AtomicInteger();
	static final AtomicInteger logins = new AtomicInteger();

	private HostServer() {}

	/**
	 * Starts the server once per class loader on a free port of 127.0.0.1, sets the system
	 * property "bratadex.webroot" (read by Setting.WebRoot when Setting loads), "bratadex.adserver"
	 * (its ads/ part, HostAds, read by AdConfig when it loads) and returns the
	 * address, "http://127.0.0.1:<port>/".
	 */
	public static synchronized String start() throws IOException
	{
		if (root != null) return root;
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HostServer::handle);
		// The server's threads take the daemon flag of the thread that starts it, so a run still
		// ends when its tests do.
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		HostFiles.buildRings();
		System.setProperty("bratadex.webroot", root);
		System.setProperty("bratadex.adserver", root + "ads/");
		System.setProperty("bratadex.translate", root + "public/2.0/bmt/translate");
		System.setProperty("bratadex.chatrobot", root + "robot/");
		return root;
	}

	/** The address start() returned, or null before start. */
	public static String root()
	{
		return root;
	}

	/** Adds an account (sign-in is tied to paid registration, so only a test may add one). */
	public static void addAccount(String user, String password, String nick, String sex, String birthday, String memo, String email)
	{
		HostAccounts.add(user, password, nick, sex, birthday, memo, email);
	}

	/** The stored account of user, or null. */
	public static HostAccounts.Account account(String user)
	{
		return HostAccounts.get(user);
	}

	/** E-mail addresses a password reminder was sent to by Tools/FindPassword.aspx. */
	public static List<String> mailed()
	{
		return new ArrayList<String>(HostAccounts.mailed);
	}

	/** How often path (e.g. "Tools/Login.aspx") was requested. */
	public static int requestCount(String path)
	{
		Integer n = requests.get(path);
		return n == null ? 0 : n;
	}

	/** The decoded query of the latest request of path, as the server received it, or null. */
	public static Map<String, String> lastQuery(String path)
	{
		return lastQueries.get(path);
	}

	/** Every path requested so far with its count. */
	public static Map<String, Integer> requests()
	{
		return new TreeMap<String, Integer>(requests);
	}

	/** Empties the account table, the mail log, the request counts and the statistics. */
	public static void reset()
	{
		HostAccounts.clear();
		requests.clear();
		lastQueries.clear();
		mobiles.clear();
		activeMobiles.clear();
		systemReports.clear();
		downloads.set(0);
		logins.set(0);
	}

	/** A reply: status, content type and body. */
	static final class Reply
	{
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body)
		{
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		Reply r;
		try
		{
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			lastQueries.put(path, q);
			requests.merge(path, 1, Integer::sum);
			if (q.containsKey("mobile")) mobiles.add(q.get("mobile"));
			r = route(path, q);
		}
		catch (RuntimeException e)
		{
			r = new Reply(500, "text/html; charset=utf-8", page("500 " + e, "").getBytes(StandardCharsets.UTF_8));
		}
		if (r == null) r = new Reply(404, "text/html; charset=utf-8", page("404 Not Found", "").getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", r.type);
		String path = ex.getRequestURI().getPath();
		if (r.type.equals("application/zip"))
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + path.substring(path.lastIndexOf('/') + 1));
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	private static Reply route(String path, Map<String, String> q)
	{
		if (path.startsWith("ads/")) return HostAds.reply(path.substring(4), q);
		switch (path)
		{
			case "Tools/Login.aspx": return HostAccounts.login(q);
			case "Tools/GetUserInfo.aspx": return HostAccounts.userInfo(q);
			case "Tools/UpdateInfomation.aspx": return HostAccounts.updateInfo(q);
			case "Tools/UpdatePassword.aspx": return HostAccounts.updatePassword(q);
			case "Tools/FindPassword.aspx": return HostAccounts.findPassword(q);
			case "Tools/WebService.aspx": return HostAccounts.webService(q);
			case "Tools/GetWeather.aspx": return HostWeather.weather(q);
			case "Tools/WeatherDetail.aspx": return HostWeather.detail(q);
			case "Tools/UpdateActiveStatus.aspx": return activeStatus(q);
			case "Tools/SongSearch.aspx": return HostFiles.search(q, true);
			case "Tools/LrcSearch.aspx": return HostFiles.search(q, false);
			case "Tools/sound.aspx": return HostFiles.rings();
			case "home.aspx": return sitePage("Home", q);
			case "forum_bbs.aspx": return sitePage("Forum", q);
			case "forum_chat.aspx": return sitePage("Chat", q);
			case "forum_info.aspx": return sitePage("Info", q);
			case "public/2.0/bmt/translate": return HostSpeech.translate(q);
			case "robot/": return HostSpeech.robot(q);
			default: return HostFiles.file(path);
		}
	}

	/** "cmd:online|downloads|setups|logins|system reports|pays|version" (AboutUs reads 0,1,2,5,6). */
	private static Reply activeStatus(Map<String, String> q)
	{
		if (q.containsKey("mobile")) activeMobiles.add(q.get("mobile"));
		return cmd(mobiles.size() + "|" + downloads.get() + "|" + activeMobiles.size() + "|" + logins.get() + "|"
				+ systemReports.size() + "|" + HostAccounts.count() + "|" + VERSION);
	}

	// The browser's home page and the forum pages: the device's sign-in state (from the
	// Base64 "flag" the app adds, "android|ver|lang|isLogin|user|...") and links between them; the
	// home page shows a wallpaper picture.
	private static Reply sitePage(String title, Map<String, String> q)
	{
		String[] info = flag(q.get("flag"));
		String who = info.length > 4 && info[3].equals("true") ? "Signed in as " + esc(info[4]) : "Not signed in";
		String f = q.containsKey("flag") ? "?flag=" + enc(q.get("flag")) : "";
		return html(title, "<h1>" + title + "</h1><p>" + who + "</p>"
				+ "<p><a href=\"home.aspx" + f + "\">Home</a> | <a href=\"forum_bbs.aspx" + f + "\">Forum</a> | "
				+ "<a href=\"forum_chat.aspx" + f + "\">Chat</a> | <a href=\"forum_info.aspx" + f + "\">Info</a></p>"
				+ (title.equals("Home") ? "<p><img src=\"Tools/pic/wall_480_800.jpg\" alt=\"Wallpaper\"></p>" : ""));
	}

	/** The fields of the app's Base64 device info ("flag" or "info"), or none. */
	static String[] flag(String b64)
	{
		try { return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).split("\\|"); }
		catch (RuntimeException e) { return new String[0]; }
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&"))
		{
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static String param(Map<String, String> q, String name)
	{
		String v = q.get(name);
		return v == null ? "" : v;
	}

	/** A page whose title carries a reply, as WebTransfer hands titles to the app. */
	static Reply cmd(String reply)
	{
		return html("cmd:" + reply, "<p>" + esc(reply) + "</p>");
	}

	static Reply html(String title, String body)
	{
		return new Reply(200, "text/html; charset=utf-8", page(title, body).getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String s)
	{
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static String page(String title, String body)
	{
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>"
				+ body + "</body></html>\n";
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A value percent-encoded for a URL path segment or query. */
	static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
