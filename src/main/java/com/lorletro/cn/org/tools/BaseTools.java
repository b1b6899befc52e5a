/*
 * Reads the default display's metrics into a fresh DisplayMetrics and returns the width in pixels.
 */
package com.lorletro.cn.org.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

	/*
	 *	获取屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
