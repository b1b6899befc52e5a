/*
 * Process-wide login state held as plain statics. App fills them from saved preferences at
 * start-up, and every field starts as "-1".
 */
package com.lorletro.cn.org;

/**
 * 当前登录用户的信息，"-1" 表示还没有用户登录
 */
public class User_Info {

	public static String User_id = "-1";
	public static String User_name = "-1";
	public static String User_mobile = "-1";
	public static String User_groupid = "-1";
	public static String User_groupname = "-1";
	public static String User_email = "-1";
	public static String User_areaid = "-1";
	public static String User_areaname = "-1";
	public static String User_edittime = "-1";
}
