/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamps into relative labels for today, yesterday and the day
 * before, and formats second counts as minutes and seconds. Both label methods format now, now
 * minus 24 hours and now minus 48 hours with the same pattern. They then compare the date parts of
 * those values with the input's date part, taken through StringUtil.
 */
package com.quasalio.onemovie.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 通过时间获取类似"今天"等具体提示
	 * @param timeStr 例如： "2016-02-22 11:41:46"
	 * @return
	 */
	public static String getTimeString(String timeStr){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
		long times = System.currentTimeMillis();
		String todaytime= df.format(new Date());// new Date()为获取当前系统时间
		String todaytimeStart = StringUtil.StringSplitTime(todaytime);
		String todaytimeEnd = StringUtil.getStringSplitTimeEnd(todaytime);
		
		// 24*60*60*1000 is 86,400,000 ms, and the two-day product of 172,800,000 still fits in
		// int, so neither product overflows before it is widened to long.
		long yesTimes = times-24*60*60*1000;
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(yesTimes);
		String yesterdayString = df.format(calendar.getTime());
		String yesterdayStringStart = StringUtil.StringSplitTime(yesterdayString);
		String yesterdayStringEnd = StringUtil.getStringSplitTimeEnd(yesterdayString);
		
		long yesTimes2 =times-2*24*60*60*1000;
		calendar.setTimeInMillis(yesTimes2);
		String yesterdayString2 = df.format(calendar.getTime());
		String yesterdayString2Start = StringUtil.StringSplitTime(yesterdayString2);
		String yesterdayString2End = StringUtil.getStringSplitTimeEnd(yesterdayString2);
		
		// The input must contain a space. Its date part is compared as text, so it must use the
		// same zero-padded yyyy-MM-dd form that df produces.
		String normalTimeStart = StringUtil.StringSplitTime(timeStr);
		String normalTimeEnd = StringUtil.getStringSplitTimeEnd(timeStr);
		// On a match the date is replaced by the label and the time part is kept, so an input
		// dated yesterday at 11:41:46 becomes the yesterday label followed by "11:41:46". Older
		// inputs are returned unchanged.
		if (normalTimeStart.equals(todaytimeStart)) {
			timeStr = "今天"+normalTimeEnd;
		}else{
			if (normalTimeStart.equals(yesterdayStringStart)) {
				timeStr = "昨天"+normalTimeEnd;
			}else{
				if (normalTimeStart.equals(yesterdayString2Start)) {
					timeStr = "前天"+normalTimeEnd;
				}
			}
		}
		return timeStr;
	}
	
	/**
	 * 通过时间获取类似"今天"等具体提示，其他日期只返回日期部分
	 * @param timeStr 例如： "2016-02-22 11:41:46"
	 * @return
	 */
	public static String getTimeString2(String timeStr){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
		long times = System.currentTimeMillis();
		String todaytime= df.format(new Date());// new Date()为获取当前系统时间
		String todaytimeStart = StringUtil.StringSplitTime(todaytime);
		String todaytimeEnd = StringUtil.getStringSplitTimeEnd(todaytime);
		
		long yesTimes = times-24*60*60*1000;
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(yesTimes);
		String yesterdayString = df.format(calendar.getTime());
		String yesterdayStringStart = StringUtil.StringSplitTime(yesterdayString);
		String yesterdayStringEnd = StringUtil.getStringSplitTimeEnd(yesterdayString);
		
		long yesTimes2 =times-2*24*60*60*1000;
		calendar.setTimeInMillis(yesTimes2);
		String yesterdayString2 = df.format(calendar.getTime());
		String yesterdayString2Start = StringUtil.StringSplitTime(yesterdayString2);
		String yesterdayString2End = StringUtil.getStringSplitTimeEnd(yesterdayString2);
		
		// Matching works as in getTimeString, but a date older than two days returns only its date
		// part, so the time is dropped.
		String normalTimeStart = StringUtil.StringSplitTime(timeStr);
		String normalTimeEnd = StringUtil.getStringSplitTimeEnd(timeStr);
		if (normalTimeStart.equals(todaytimeStart)) {
			normalTimeStart = "今天"+normalTimeEnd;
		}else{
			if (normalTimeStart.equals(yesterdayStringStart)) {
				normalTimeStart = "昨天"+normalTimeEnd;
			}else{
				if (normalTimeStart.equals(yesterdayString2Start)) {
					normalTimeStart = "前天"+normalTimeEnd;
				}
			}
		}
		return normalTimeStart;
	}
	
	/**
	 * Treats duration as seconds and returns "m:ss" with no hour rollover: 125 gives "2:05", and
	 * 3725 gives "62:05".
	 */
	public static String getMin(int duration){
        int minute = duration / 60;
        int second = duration % 60;
        // Seconds below 10 get a leading zero, so 65 gives "1:05" rather than "1:5".
        if(second < 10){
            return minute + ":0" + second;
        }else{
            return minute + ":" + second;
        }
    }
	
}
