/*
 * Static helpers that convert numbers to and from text, split "date time" strings on a space, and
 * test strings for null or empty.
 */
package com.quasalio.onemovie.utils;

public class StringUtil {
	/**
	 * Returns 0 when the text is not a decimal int, null included. For example "12" gives 12, and
	 * "abc" gives 0 after the stack trace is printed.
	 */
	public static int String2Int(String islandId) {
		int returnInt = 0;
		try {
			returnInt = Integer.valueOf(islandId).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnInt;
	}

	public static String Int2String(int type) {
		String returnInt = "";
		try {
			returnInt = String.valueOf(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnInt;
	}

	public static String Float2String(float distance) {
		String returnString = "";
		try {
			returnString = String.valueOf(distance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	public static String LongInt2String(long size) {
		String returnString = "";
		try {
			returnString = String.valueOf(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;

	}
	
	/**
	 * 分割时间，得到开头部分
	 * 
	 * @param time
	 * @return
	 */
	public static String StringSplitTime(String time) {
		String[] times = time.split(" ");
		return times[0];
	}
	
	/**
	 * 分割时间，得到结尾部分
	 * 
	 * @param time
	 * @return
	 */
	public static String getStringSplitTimeEnd(String time) {
		String[] times = time.split(" ");
		// Returns the second space-separated part, the time; input without a space throws
		// ArrayIndexOutOfBoundsException.
		return times[1];
	}
	
	/**
	 * 非空判断
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		// Only null and "" count as empty; " " does not.
		if(str==null||"".equals(str)){
			return true;
		}else{
			return false;
		}
	}
}
