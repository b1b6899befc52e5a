/*
 * Checks a mobile number against the pattern. Null is rejected, "13800000000" passes and "12345"
 * fails.
 */
package com.lorletro.cn.org.utils;

import java.util.regex.Pattern;

public class JudgeUser_InputFormat {

	/*
	 *	判断是否为大陆手机号码：1 开头，第二位 3-9，共 11 位
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
