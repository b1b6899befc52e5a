/*
 * Static device and file helpers with no shared state. Helpers that catch errors log them through
 * LogUtil and report failure only through their return value, or not at all.
 */
package com.lorletro.cn.org.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class Util {

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 5 dp at
        // density 1.5 gives 7.5 + 0.5 = 8 px, where truncation alone would give 7.
        return (int) (dpValue * scale + 0.5f);
    }
	/*
	 * 	判断其他应用是否安装
	 */
	public static Boolean JudgeApplicationInstall(Context context, String packagename){
		// Stays true unless the package lookup throws NameNotFoundException; the returned package
		// info is discarded.
		Boolean result = true;
		try {
			context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i("异常信息--------------------------"+e);
			result = false;
		}
		return result;
	}
	
	/*
	 * 	判断某文件是否存在
	 */
	public static boolean fileIsExists(String strFile)
	{
		// Any exception during the check is logged and reported as false.
		boolean Exists = false;
		try
		{
			File f = new File(strFile);
			if (f.exists()) 
			{
			    Exists = true;
			}
		}
		catch (Exception e)
		{
			LogUtil.i("异常信息--------------------------"+e);
		}
		 
		return Exists;
	}
	
	/*
	 * 	判断是否有SDCARD
	 */
	public static boolean hasSDCard(){
		String staus = Environment.getExternalStorageState();
		// Only the mounted state counts, so read-only and every other state give false.
		if(staus.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
		/*
	 * 	判断是否为空
	 */
	public static boolean isNull(Object obj) {
		boolean result = false;
		if (obj == null) {
			return true;
		}
		// Any object whose toString is empty also counts, so an empty StringBuilder is treated the
		// same as "".
		if ("".equalsIgnoreCase(obj.toString())) {
			return true;
		}
		return result;
	}

	
	
	public static void SaveBitmaptoFile(Bitmap bitmap,File targetFile) 
	{
		try
		{

			if(!targetFile.exists())
			{
				// mkdir creates only the last path level; if a parent is missing, the stream below
				// throws and the error is only logged.
				targetFile.mkdir();
			}
			// Names come from the millisecond clock, so two saves in the same millisecond write to
			// the same file.
			String fileName = System.currentTimeMillis() + ".jpg";
			File file = new File(targetFile, fileName);
			// 保存图片
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			LogUtil.i("---------异常信息---------"+e);
		}
	}
	
}
