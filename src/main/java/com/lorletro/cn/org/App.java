/*
 * Starts the process-wide libraries and restores the logged-in user. onCreate sets up the xUtils
 * runtime and a default image loader, and builds the database config that getDaoConfig hands to
 * other code. It then copies nine saved user fields from private preferences into User_Info's
 * statics, using "-1" for any field that was never saved.
 */
package com.lorletro.cn.org;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorletro.cn.org.utils.Constiant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.DbManager;
import org.xutils.x;

public class App extends Application {

	/* 发布版本不输出日志 */
	public static boolean isRelease = false;

	/* 浏览历史数据库 */
	private DbManager.DaoConfig daoConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any screen exists, so later x.http() calls and ImageLoader.displayImage
		// calls in the lists find both libraries initialised.
		x.Ext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		daoConfig = new DbManager.DaoConfig().setDbName("org_history.db").setDbVersion(1);
		// 读取保存在本地的用户信息
		SharedPreferences sp = getSharedPreferences(Constiant.PRE_USER_INFO, MODE_PRIVATE);
		User_Info.User_id = sp.getString("User_id", "-1");
		User_Info.User_name = sp.getString("User_name", "-1");
		User_Info.User_mobile = sp.getString("User_mobile", "-1");
		User_Info.User_groupid = sp.getString("User_groupid", "-1");
		User_Info.User_groupname = sp.getString("User_groupname", "-1");
		User_Info.User_email = sp.getString("User_email", "-1");
		User_Info.User_areaid = sp.getString("User_areaid", "-1");
		User_Info.User_areaname = sp.getString("User_areaname", "-1");
		User_Info.User_edittime = sp.getString("User_edittime", "-1");
	}

	public DbManager.DaoConfig getDaoConfig() {
		return daoConfig;
	}
}
