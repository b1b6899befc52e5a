/*
 * Handles sign-in in two ways: a username and password form posted to the login endpoint, or QQ or
 * WeChat authorization through ShareSDK followed by a third-party login post. Both paths treat a
 * reply the same way: the JSON "info" text is toasted, and on code "1" the "data" object is copied
 * into the static User_Info fields, saved to the PRE_USER_INFO preferences, and MainActivity is
 * started. In the third-party path, doClick sets third_type, the pick dialog sets groupid, and
 * onComplete sets username and openid before ThirdLoginQuerry reads all four, so that order must
 * hold.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorletro.cn.org.MainActivity;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.Constiant;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.PickDialogListener;
import com.lorletro.cn.org.view.custom_view.PickDialogView;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends Activity implements Handler.Callback,
		PlatformActionListener {

	/**
	 * Registration-type rows, rebuilt by GetList before each pick dialog; each map holds an "id"
	 * and a "name" key.
	 */
	private ArrayList<Map<String, String>> list;
	private EditText et_name, et_password;
	private PickDialogView pickDialog;
	private Context context;
	
	// 登录 参数
	private String third_type;
	/**
	 * Set when a registration type is picked in the QQ or WeChat dialog, and read later by
	 * ThirdLoginQuerry.
	 */
	private String groupid;
	private String username;
	private String openid;

	/**
	 * The what codes sent through UIHandler by the platform callbacks; in this class they are only
	 * matched against each other in handleMessage.
	 */
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = LoginActivity.this;
		initview();
	}

	private void initview() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	/**
	 * Dispatches on the clicked view's id; each case either leaves, validates and sends the form
	 * login, or opens a dialog or another screen.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_sure:
			String name = et_name.getText().toString();
			String password = et_password.getText().toString();
			// The name is checked first, so if both fields are empty only the username prompt
			// shows; the request goes out only when both are non-empty.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(context, "请输入用户名", Toast.LENGTH_LONG).show();
			}else if (TextUtils.isEmpty(password)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
			}else {
				// The dialog opened here is closed in the request's onFinished, which xUtils calls
				// after success, error or cancel.
				ProgressDialogTools.showProgressDialog(context); // 显示 ProgressDialog
				LoginQuerry(name,password);
			}
			break;
		case R.id.tv_register:
			GetList();
			// The id the dialog reports is passed to Register_One_Activity as the "id" extra.
			pickDialog = new PickDialogView(context, "请选择注册类型", new PickDialogListener() {
				@Override	
				public void onSure(String id,String string) {
					Intent intent = new Intent(context,Register_One_Activity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			// The dialog is shown first and then given its rows from list, which GetList has just
			// rebuilt.
			pickDialog.show();
			pickDialog.initListViewData(list);
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(context, GetSms_Code_Activity.class);
			intent.putExtra("Type", "找回密码");
			startActivity(intent);
			break;
		case R.id.rl_QQ:
			ShareSDK.initSDK(context);
			final Platform qq = ShareSDK.getPlatform(QQ.NAME);
			if (qq.isValid()) {
				qq.removeAccount();  // 先移除 重新授权
			}
			// The listener is this activity, so the outcome of showUser arrives in onComplete,
			// onError or onCancel.
			qq.setPlatformActionListener(this);
			third_type = "1"; // QQ 登录
			GetList();
			pickDialog = new PickDialogView(context, "请选择注册类型", new PickDialogListener() {
				@Override	
				public void onSure(String id,String string) {
					// Authorization starts only after a type is picked, so groupid is already set
					// when onComplete calls ThirdLoginQuerry; if onSure never runs, no request is
					// made.
					groupid = id;
					qq.showUser(null); //移除授权后，获取用户信息
				}
			});
			pickDialog.show();
			pickDialog.initListViewData(list);
			break;
		case R.id.rl_WEIXIN:
			ShareSDK.initSDK(context);
			final Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			// Same flow as the QQ branch, with third_type "2"; here the existing account is
			// removed when isAuthValid reports true.
			if (weixin.isAuthValid()) {
				weixin.removeAccount();  // 先移除 重新授权
			}
			weixin.setPlatformActionListener(this);
			third_type = "2"; //微信 登录
			GetList();
			pickDialog = new PickDialogView(context, "请选择注册类型", new PickDialogListener() {
				@Override	
				public void onSure(String id,String string) {
					groupid = id;
					weixin.showUser(null); //移除授权后，获取用户信息
				}
			});
			pickDialog.show();
			pickDialog.initListViewData(list);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 列表集合
	 */
	private void GetList() {
		// A new list on each call, so opening the dialog again doesn't duplicate rows; the order
		// is individual (5), unit (44), enterprise (6).
		list = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		map.put("id", "5");
		map.put("name", "个人");
		list.add(map);
		Map<String, String> map2 = new HashMap<>();
		map2.put("id", "44");
		map2.put("name", "单位");
		list.add(map2);
		Map<String, String> map3 = new HashMap<>();
		map3.put("id", "6");
		map3.put("name", "企业");
		list.add(map3);
	}

	/**
	 * 登录Querry
	 * @param name
	 * @param password
	 */
	private void LoginQuerry(String name, String password) {
		RequestParams params = new RequestParams("http://www.portal.example/app/user_login.php");
		params.addBodyParameter("username", name);
		// The password is sent as its MD5 digest, not as typed.
		params.addBodyParameter("password", MD5.md5(password));
		x.http().post(params,new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// The same timeout toast is shown for every error, whatever its cause.
						Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
						ProgressDialogTools.closeProgressDialog(); // 关闭 ProgressDialog 
					}

					@Override
					public void onSuccess(String arg0) {
						LogUtil.i("-----异常信息------" + arg0);
						try {
							JSONObject object = new JSONObject(arg0);
							// The server's "info" text is shown whether or not login succeeded;
							// only code "1" goes on.
							Toast.makeText(context, object.getString("info"),Toast.LENGTH_LONG).show();
							// getString throws JSONException if "code" or any data key is missing,
							// which skips the preferences write and the navigation, while
							// User_Info fields assigned before the missing key keep their new
							// values.
							if (object.getString("code").equals("1")) {
								 JSONObject user_info = object.getJSONObject("data");
								// 传值到 User_Info
								User_Info.User_id = user_info.getString("userid");
								User_Info.User_name = user_info.getString("username");
								User_Info.User_mobile = user_info.getString("mobile");
								User_Info.User_groupid = user_info.getString("groupid");
								User_Info.User_groupname = user_info.getString("groupname");
								User_Info.User_email = user_info.getString("email");
								User_Info.User_areaid = user_info.getString("areaid");
								User_Info.User_areaname = user_info.getString("areaname");
								User_Info.User_edittime = user_info.getString("edittime");
								
								// 传值存在本地
								SharedPreferences pre = getSharedPreferences(Constiant.PRE_USER_INFO, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pre.edit();
								editor.putString("User_id", User_Info.User_id);
								editor.putString("User_name", User_Info.User_name);
								editor.putString("User_mobile", User_Info.User_mobile);
								editor.putString("User_groupid", User_Info.User_groupid);
								editor.putString("User_groupname", User_Info.User_groupname);
								editor.putString("User_email", User_Info.User_email);
								editor.putString("User_areaid", User_Info.User_areaid);
								editor.putString("User_areaname", User_Info.User_areaname);
								editor.putString("User_edittime", User_Info.User_edittime);		
								// commit writes synchronously, so the preferences hold the user
								// before MainActivity starts.
								editor.commit();
								
								Intent intent = new Intent(context, MainActivity.class);
								// This activity is not finished, so pressing back from
								// MainActivity returns here.
								startActivity(intent);
							}
						} catch (JSONException e) {
							LogUtil.i("-----异常信息------" + e);
						}
					}

				});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Only turns the what codes from the platform callbacks into toasts; codes not listed are
		// ignored.
		switch (msg.what) {
			case MSG_AUTH_COMPLETE: { // 授权完成
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: { // 授权失败
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			
			break;
			case MSG_AUTH_CANCEL: { // 授权取消
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}
	
	/**
	 * Called when action completed.
	 * 8:获取用户信息
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only action 8 goes on to the login request; other completed actions are ignored.
		if (action == 8) { // 获取用户信息 完成
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			
			 username = platform.getDb().getUserName(); // 获取用户昵称
			 openid = platform.getDb().getUserId(); // 获取用户的平台帐号，跟app的帐号没关系
			LogUtil.i("---------------00000---UserName---------" + username);
			LogUtil.i("---------------11111---UserId---------" + openid);
			
			// Sends the fields gathered along the flow: third_type from doClick, groupid from the
			// pick dialog, and the nickname and openid just read.
			ThirdLoginQuerry(); // 第三方登录 Querry
		}
	}
	/**
	 * Called when action fails.
	 * 8:获取用户信息
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == 8) { // 获取用户信息 错误
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every failed action, not only action 8.
		t.printStackTrace();
	}
	/**
	 * Called when action canceled.
	 * 8:获取用户信息
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == 8) { // 获取用户信息 取消
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * 第三方登录 Querry
	 */
	private void ThirdLoginQuerry() {
		RequestParams params = new RequestParams("http://www.portal.example/app/third_party_login.php");
		params.addBodyParameter("third_type", third_type);  // 登录类型（1=QQ 2=微信）
		params.addBodyParameter("groupid", groupid);        // 注册的分组ID 类型为5,44,6
		params.addBodyParameter("username", username);      // 用户名
		params.addBodyParameter("openid", openid);          // openid
		LogUtil.i("---------------groupid------------" + groupid);
		
		// Success handling matches LoginQuerry: the toast, then on code "1" the same User_Info
		// fields, the same preference keys, and the start of MainActivity.
		x.http().post(params,new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
						ProgressDialogTools.closeProgressDialog(); // 关闭 ProgressDialog 
					}

					@Override
					public void onSuccess(String arg0) {
						LogUtil.i("-----第三方登录------" + arg0);
						try {
							JSONObject object = new JSONObject(arg0);
							Toast.makeText(context, object.getString("info"),Toast.LENGTH_LONG).show();
							if (object.getString("code").equals("1")) {
								 JSONObject user_info = object.getJSONObject("data");
								// 传值到 User_Info
								User_Info.User_id = user_info.getString("userid");
								User_Info.User_name = user_info.getString("username");
								User_Info.User_mobile = user_info.getString("mobile");
								User_Info.User_groupid = user_info.getString("groupid");
								User_Info.User_groupname = user_info.getString("groupname");
								User_Info.User_email = user_info.getString("email");
								User_Info.User_areaid = user_info.getString("areaid");
								User_Info.User_areaname = user_info.getString("areaname");
								User_Info.User_edittime = user_info.getString("edittime");
								
								// 传值存在本地
								SharedPreferences pre = getSharedPreferences(Constiant.PRE_USER_INFO, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pre.edit();
								editor.putString("User_id", User_Info.User_id);
								editor.putString("User_name", User_Info.User_name);
								editor.putString("User_mobile", User_Info.User_mobile);
								editor.putString("User_groupid", User_Info.User_groupid);
								editor.putString("User_groupname", User_Info.User_groupname);
								editor.putString("User_email", User_Info.User_email);
								editor.putString("User_areaid", User_Info.User_areaid);
								editor.putString("User_areaname", User_Info.User_areaname);
								editor.putString("User_edittime", User_Info.User_edittime);		
								editor.commit();
								
								Intent intent = new Intent(context, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							LogUtil.i("-----异常信息------" + e);
						}
					}

				});
	}
	
}
