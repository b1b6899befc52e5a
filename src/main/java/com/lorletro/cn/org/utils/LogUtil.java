/*
 * Logs any object's string form under the tag TAG, and only while App.isRelease is false.
 */
package com.lorletro.cn.org.utils;

import android.util.Log;

import com.lorletro.cn.org.App;

public class LogUtil {

	public static void i(Object obj){
		if(!App.isRelease)
		{
			Log.i("TAG",obj+"");
		}
	}
	
}
