// Stands in for the ad server of the ad banner (com.ad, AdConfig.baseUrl), served under ads/ on
// HostServer: the ad list (list.php), the download id of an ad (down.php), the click count of an
// ad (appclick.php) and the ads' logos (logo/<name>). The ads come from stubs/host/data/ads.txt.
package com.bratadex.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class HostAds
{
	private static final File LOGOS = new File(System.getProperty("user.dir"), "src/main/res/drawable");
	private static final AtomicInteger downloads = new AtomicInteger();

	private HostAds() {}

	/** The ads' lines: appid, linktype, title, recommend, download, packagename, logo. */
	private static List<String[]> ads()
	{
		List<String[]> ads = new ArrayList<String[]>();
		try
		{
			for (String line : Files.readAllLines(new File(HostServer.DATA, "ads.txt").toPath(), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && line.split("\t").length == 7) ads.add(line.split("\t"));
		}
		catch (IOException e) {}
		return ads;
	}

	private static String[] ad(Map<String, String> q)
	{
		for (String[] ad : ads())
			if (ad[0].equals(HostServer.param(q, "appid"))) return ad;
		return null;
	}

	/** path below ads/ → the reply, or null for an unknown path. */
	static HostServer.Reply reply(String path, Map<String, String> q)
	{
		if (path.equals("list.php")) return list();
		if (path.equals("down.php")) return down(ad(q));
		if (path.equals("appclick.php")) return HostServer.text("{\"status\":" + (ad(q) == null ? 0 : 1) + "}");
		if (path.startsWith("logo/")) return logo(path.substring(5));
		return null;
	}

	/** {"status":1,"data":{"1":{"title","appid","logo","linktype","download","recommend","packagename"},…}}, "Null" with no ads. */
	private static HostServer.Reply list()
	{
		List<String[]> ads = ads();
		if (ads.isEmpty()) return HostServer.text("Null");
		StringBuilder sb = new StringBuilder("{\"status\":1,\"data\":{");
		for (int i = 0; i < ads.size(); i++)
		{
			String[] ad = ads.get(i);
			sb.append(i == 0 ? "" : ",").append('"').append(i + 1).append("\":{\"title\":").append(json(ad[2]))
					.append(",\"appid\":").append(ad[0]).append(",\"logo\":").append(json(HostServer.root() + "ads/logo/" + ad[6]))
					.append(",\"linktype\":").append(ad[1]).append(",\"download\":").append(json(ad[4]))
					.append(",\"recommend\":").append(json(ad[3])).append(",\"packagename\":").append(json(ad[5])).append('}');
		}
		return HostServer.text(sb.append("}}").toString());
	}

	/** An ad to download → {"status":1,"did":<a new download id>,"message"}; another → status 0, did 0. */
	private static HostServer.Reply down(String[] ad)
	{
		if (ad == null || !ad[1].equals("1")) return HostServer.text("{\"status\":0,\"did\":0,\"message\":\"No download for this ad\"}");
		return HostServer.text("{\"status\":1,\"did\":" + downloads.incrementAndGet() + ",\"message\":" + json("Downloading " + ad[2]) + "}");
	}

	private static HostServer.Reply logo(String name)
	{
		File f = new File(LOGOS, name);
		if (!name.endsWith(".png") || name.contains("/") || !f.isFile()) return null;
		try { return new HostServer.Reply(200, "image/png", Files.readAllBytes(f.toPath())); }
		catch (IOException e) { return null; }
	}

	private static String json(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
