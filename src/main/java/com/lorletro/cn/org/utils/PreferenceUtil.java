/*
 * Saves and reads single string values in the private org_app preferences file, so a value written
 * under a key comes back from readString under that key.
 */
package com.lorletro.cn.org.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	public static void write(Context context,String key,String value){
		//获取sharePrefernce文件
		SharedPreferences sp = context.getSharedPreferences(Constiant.PRE_CSDN_APP, Context.MODE_PRIVATE);
		//写入数据
		SharedPreferences.Editor editor = sp.edit();
		//保存数据
		editor.putString(key, value);
		//提交修改
		editor.commit();
	}
	
	//读取数据
	public static String readString(Context context ,String key){
		SharedPreferences sp = context.getSharedPreferences(Constiant.PRE_CSDN_APP, Context.MODE_PRIVATE);
		// A key that was never written yields an empty string rather than null.
		String value = sp.getString(key, "");
		return value;
	}
	
	
}
