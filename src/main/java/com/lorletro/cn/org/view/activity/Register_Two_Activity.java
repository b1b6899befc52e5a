/*
 * Second registration step: takes the group id, username, mobile and password passed from the
 * first step, and shows the mobile number. It lets the user request a new SMS code behind a
 * 60-second TimeButton countdown, then submits the code with the hashed password. On success, the
 * server's user data is copied into the static User_Info fields and into SharedPreferences. The
 * next screen depends on the returned group id.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.MainActivity;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.Constiant;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.TimeButton;
import com.lorletro.cn.org.view.custom_view.VoipDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Register_Two_Activity extends Activity {

	private TimeButton getcode;
	private EditText et_code;
	private TextView tv_mobile;
	private String username, mobile, password, id;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register__two);
		context = this;
		getcode = (TimeButton) findViewById(R.id.TimeButton);
		// The TimeButton receives the saved state bundle; setLenght(60 * 1000L) gives a 60,000 ms
		// countdown.
		getcode.onCreate(savedInstanceState);
		getcode.setTextAfter("s").setTextBefore("获取").setLenght(60 * 1000L);
		// 接收注册传过来的数据
		Intent intent = getIntent();
		// Each extra is null if the first step did not set it, and a null value then flows into
		// tv_mobile and the request body.
		id = intent.getStringExtra("id");
		username = intent.getStringExtra("username");
		mobile = intent.getStringExtra("mobile");
		password = intent.getStringExtra("password");
		initview();
	}

	private void initview() {
		et_code = (EditText) findViewById(R.id.et_code);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setText(mobile);
	}

	/**
	 * 点击事件处理
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_sure:
			String sms_code = et_code.getText().toString();
			// Only emptiness is checked here.
			if (TextUtils.isEmpty(sms_code)) {
				Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_LONG).show();
			} else {
				ProgressDialogTools.showProgressDialog(context);
				RegisterQuerry(sms_code);
			}
			break;
		case R.id.tv_login:
			finish();
			break;
		case R.id.TimeButton:
			// The dialog is opened before the countdown and request start; Getcode's onFinished
			// closes it.
			ProgressDialogTools.showProgressDialog(context);
			getcode.StartTiming();
			Getcode();
			break;

		default:
			break;
		}
	}

	/**
	 * 注册的网络请求
	 */
	private void RegisterQuerry(String sms_code) {
		RequestParams params = new RequestParams("http://www.org-service.example/app/user_reg.php");
		params.addBodyParameter("username", username);
		params.addBodyParameter("mobile", mobile);
		// 利用MD5加密算法
		params.addBodyParameter("password", MD5.md5(password));
		params.addBodyParameter("groupid", id);
		params.addBodyParameter("sms_code", sms_code);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// Every failure shows the same fixed network message, whatever the throwable.
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				ProgressDialogTools.closeProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("-----异常信息------" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
					// Only code "1" reads the "data" object. All five keys must be present; a
					// missing one throws mid-way, which can leave User_Info partly updated and
					// nothing saved to preferences.
					if (jsonObject.getString("code").equals("1")) {
						JSONObject object = jsonObject.getJSONObject("data");
						// Static fields make the user data readable at once by other screens; the
						// preferences copy below keeps it across process restarts.
						User_Info.User_id = object.getString("userid");
						User_Info.User_name = object.getString("username");
						User_Info.User_mobile = object.getString("mobile");
						User_Info.User_groupid = object.getString("groupid");
						User_Info.User_groupname = object.getString("groupname");
						//注册成功后将用户信息存储到sp中
						SharedPreferences.Editor editor = getSharedPreferences(Constiant.PRE_USER_INFO, MODE_PRIVATE).edit();
						editor.putString("User_id", User_Info.User_id);
						editor.putString("User_name", User_Info.User_name);
						editor.putString("User_mobile", User_Info.User_mobile);
						editor.putString("User_groupid", User_Info.User_groupid);
						editor.putString("User_groupname", User_Info.User_groupname);
						// commit writes synchronously, so the values are stored before the next
						// screen starts.
						editor.commit();
						// Group id "5" goes straight to MainActivity; any other value shows the
						// prompt dialog. This activity is not finished in either branch.
						if (User_Info.User_groupid.equals("5")) {
							Intent intent = new Intent(context, MainActivity.class);
							startActivity(intent);
						} else {
							ShowDialog();
						}
					}
				} catch (JSONException e) {
					LogUtil.i("-----异常信息------" + e);
				}
			}
		});
	}

	/**
	 * 获取验证码的请求
	 */
	private void Getcode() {
		RequestParams params = new RequestParams("http://www.org-service.example/app/sms.php");
		params.addBodyParameter("act", "send");
		params.addBodyParameter("mobile", mobile);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				// The TimeButton's onDestroy runs once the request completes, whether it succeeded
				// or failed.
				getcode.onDestroy();
				ProgressDialogTools.closeProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only the info text is shown; the response code is not inspected for this
					// request.
					Toast.makeText(context, object.getString("info"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					LogUtil.i("-----异常信息------" + e);
				}

			}
		});
	}

	/**
	 * 提示完善资料
	 */
	private void ShowDialog() {
		// Takes the message, context and two button labels, then two listeners. The first listener
		// opens MainActivity; the second opens ChangeUserData_Activity with a "title" extra.
		// Neither one finishes this activity.
		VoipDialog dialog = new VoipDialog("亲，你需要完善资料才能发布公告！", context, "取消", "去完善", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChangeUserData_Activity.class);
				intent.putExtra("title", "完善资料");
				startActivity(intent);
			}
		});
		dialog.show();
	}
}
