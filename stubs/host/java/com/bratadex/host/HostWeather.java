// Stands in for the weather part of the app's web server: Tools/GetWeather.aspx, read by
// Control/SideBarWeather and WeatherCity, and the detail page its replies link to. The weather
// comes from stubs/host/data/weather.txt.
package com.bratadex.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import static com.bratadex.host.HostServer.esc;
import static com.bratadex.host.HostServer.param;

final class HostWeather
{
	private static final String[] DAYS = { "Today", "NextToday", "AfterToday" };
	private static final String[] CN_WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private HostWeather() {}

	/** The data line's fields for city (name, then three "state;wind;temperature"), or null. */
	private static String[] find(String city)
	{
		try
		{
			for (String line : Files.readAllLines(new File(HostServer.DATA, "weather.txt").toPath(), StandardCharsets.UTF_8))
			{
				String[] f = line.split("\t");
				if (!line.startsWith("#") && f.length == 4 && f[0].trim().equalsIgnoreCase(city.trim())) return f;
			}
		}
		catch (IOException e) {}
		return null;
	}

	/**
	 * city, info (Base64 device info; its language picks the weekday names) →
	 * "cmd:week,url,state,wind,temp,Today|…,NextToday|…,AfterToday|"; an unknown city gets "cmd:",
	 * which has no '|' and so is a failure to both callers.
	 */
	static HostServer.Reply weather(Map<String, String> q)
	{
		String city = param(q, "city");
		String[] f = find(city);
		if (f == null) return HostServer.cmd("");
		String[] info = HostServer.flag(param(q, "info"));
		boolean chinese = info.length > 2 && info[2].contains("chinese");
		String url = HostServer.root() + "Tools/WeatherDetail.aspx?city=" + HostServer.enc(f[0]);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++)
		{
			DayOfWeek d = LocalDate.now().plusDays(i).getDayOfWeek();
			String week = chinese ? CN_WEEK[d.getValue() - 1] : d.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
			String[] day = f[i + 1].split(";");
			sb.append(week).append(',').append(url).append(',').append(day[0]).append(',').append(day[1])
					.append(',').append(day[2]).append(',').append(DAYS[i]).append('|');
		}
		return HostServer.cmd(sb.toString());
	}

	/** city → a page with its three days, for the tile's "view detail". */
	static HostServer.Reply detail(Map<String, String> q)
	{
		String[] f = find(param(q, "city"));
		if (f == null) return null;
		StringBuilder sb = new StringBuilder("<h1>" + esc(f[0]) + "</h1>");
		for (int i = 0; i < 3; i++)
		{
			String[] day = f[i + 1].split(";");
			sb.append("<p>").append(LocalDate.now().plusDays(i)).append(": ").append(esc(day[0])).append(", ")
					.append(esc(day[1])).append(", ").append(esc(day[2])).append("</p>");
		}
		return HostServer.html(f[0], sb.toString());
	}
}
