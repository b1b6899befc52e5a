/*
 * Stores and reads a refresh timestamp for each list in preferences. The key is "refresh_time_"
 * plus the list's act name, and the value is the current time formatted to the minute.
 */
package com.lorletro.cn.org.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

	/*
	 *	读取某一栏目上次刷新的时间
	 */
	public static String getRefreashTime(Context context, String act) {
		return PreferenceUtil.readString(context, "refresh_time_" + act);
	}

	/*
	 *	记录某一栏目的刷新时间
	 */
	public static void setRefreashTime(Context context, String act) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		PreferenceUtil.write(context, "refresh_time_" + act, time);
	}
}
