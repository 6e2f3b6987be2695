/*
 * Turns a Gregorian Calendar into lunar month and day text. ICU's Chinese calendar supplies the
 * month, the leap flag and the day, and the two tables turn them into characters.
 */
package com.bratadex.MobileTool;

import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * Chinese lunar date of a day, e.g. "正月初一" or "闰四月十五", worked out by ICU's Chinese
 * calendar in the day's own time zone.
 */
public class ChineseCalendar {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGITS = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public static String toString(Calendar cal) {
		// The ICU zone is built from the Java zone's ID, so the lunar day changes at the same
		// local midnight as cal.
		android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(
				TimeZone.getTimeZone(cal.getTimeZone().getID()));
		cc.setTimeInMillis(cal.getTimeInMillis());
		// ICU months are zero-based, so month 0 indexes the first entry of MONTHS.
		int month = cc.get(android.icu.util.ChineseCalendar.MONTH);
		boolean isLeap = cc.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
		int day = cc.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		return (isLeap ? "闰" : "") + MONTHS[month] + "月" + dayName(day);
	}

	// 1-10 初一..初十, 11-19 十一..十九, 20 二十, 21-29 廿一..廿九, 30 三十.
	private static String dayName(int day) {
		if (day <= 10) return "初" + DIGITS[day];
		if (day < 20) return "十" + DIGITS[day - 10];
		if (day == 20) return "二十";
		if (day < 30) return "廿" + DIGITS[day - 20];
		return "三十";
	}
}
