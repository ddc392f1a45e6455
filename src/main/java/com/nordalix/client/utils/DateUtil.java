/*
 * Static date helpers that format the current time, check that a year-month-day string names a
 * real date, and turn the gap between two timestamps into a relative phrase.
 */
package com.nordalix.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * Checks only the shape: a four-digit year and one or two digits for month and day. Whether
	 * the date exists is left to the strict parse.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 按格式取得当前时间的字符串，如 getToday("yyyyMMddHHmmss")
	 */
	public static String getToday(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 是否为有效的日期"年-月-日"，月和日可以不补0，如 "2013-5-7"；不存在的日期(如 "2013-2-30")
	 * 无效。
	 */
	public static boolean isDate(String date) {
		if (date == null || !DATE_PATTERN.matcher(date).matches()) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		// Strict parsing makes "2013-2-30" throw instead of rolling over to March 2.
		sdf.setLenient(false);
		try {
			sdf.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 两个时间的间隔，以"多久之前"的文字表示 startDate 距 endDate 的时间：
	 * 不到1分钟为"刚刚"，不到1小时为"N分钟前"，不到1天为"N小时前"，不到30天为"N天前"，
	 * 更早则为 startDate 的日期(yyyy-MM-dd)。
	 * 
	 * @param startDate 较早的时间，如发帖时间
	 * @param endDate 较晚的时间，通常为当前时间
	 * @param format 两个时间的格式，如 "yyyy-MM-dd HH:mm:ss"
	 * @return 间隔文字；时间无法解析时返回 startDate 原文(为 null 时返回 "")
	 */
	public static String dateDiff(String startDate, String endDate, String format) {
		if (startDate == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date start;
		Date end;
		try {
			start = sdf.parse(startDate);
			end = sdf.parse(endDate);
		} catch (Exception e) {
			return startDate;
		}
		// Example: from 10:00:00 to 12:30:00 the gap is 9,000,000 ms, which is under DAY, so
		// 9000000 / 3600000 gives "2小时前". An end before the start gives a negative gap, which is
		// under MINUTE and reads "刚刚".
		long diff = end.getTime() - start.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (diff < DAY) {
			return (diff / HOUR) + "小时前";
		}
		if (diff < 30 * DAY) {
			return (diff / DAY) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(start);
	}
}
