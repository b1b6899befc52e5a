/*
 * Holds the names of the two SharedPreferences files the app uses.
 */
package com.lorletro.cn.org.utils;

public interface Constiant {
	
	/* sharePreference文件名称 */
   public static final String PRE_CSDN_APP = "org_app";
   public static final String PRE_USER_INFO = "Org_UserInfo";
}
