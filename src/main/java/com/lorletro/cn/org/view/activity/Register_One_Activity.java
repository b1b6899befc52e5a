/*
 * Second step of the registration flow is started from here. The screen collects a username, phone
 * number and password, and validates them in that order. It then asks the server to send an SMS
 * code to the phone number. When the server answers with code "1", all three values and the
 * incoming group id go to the second step, and this screen closes.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.JudgeUser_InputFormat;
import com.lorletro.cn.org.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Register_One_Activity extends Activity {

	private Context context;
	private EditText etusername, etphone, etpassworld;
	/**
	 * Group id read from the launching intent's "id" extra; it is never changed here, only
	 * forwarded to the second step.
	 */
	private String id;
	private CheckBox checkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		id = getIntent().getStringExtra("id");
		context = this;
		initview();
	}

	private void initview() {
		etusername = (EditText) findViewById(R.id.etusername);
		etphone = (EditText) findViewById(R.id.etmobile);
		etpassworld = (EditText) findViewById(R.id.etpassworld);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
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
			final String username = etusername.getText().toString();
			final String phone = etphone.getText().toString();
			final String passworld = etpassworld.getText().toString();
			// Checks stop at the first failure, so only one toast shows per tap. The progress
			// dialog opens only when every check passes, and Getcode's onFinished closes it.
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(context, "请输入用户名", Toast.LENGTH_LONG).show();
			} else if (!JudgeUser_InputFormat.isMobileNO(phone)) {
				Toast.makeText(context, "电话号码输入不正确", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(passworld)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				ProgressDialogTools.showProgressDialog(context);
				Getcode(username, phone, passworld);
			}
			break;
		case R.id.tv_login:
			finish();
			break;
		case R.id.checkbox:
			if (checkbox.isChecked()) {
				// Checked shows the password as plain text; unchecked restores masked input.
				etpassworld.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				etpassworld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			break;
		case R.id.ll_agreement:
			Intent intent = new Intent(context, Agreement_Activity.class);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码的请求
	 */
	private void Getcode(final String username, final String phone, final String password) {
		// Only the mobile number is sent here; username and password stay in the callback's
		// captured finals until onSuccess forwards them.
		RequestParams params = new RequestParams("http://www.org-service.example/app/sms.php");
		params.addBodyParameter("act", "send");
		params.addBodyParameter("mobile", phone);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// onFinished still runs after an error, so the dialog is closed on both paths.
				Toast.makeText(context, "" + throwable, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				ProgressDialogTools.closeProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.i("-----异常信息------" + result);
				try {
					JSONObject object = new JSONObject(result);
					// The server's info text is shown whatever the code; only code "1" advances. A
					// missing key makes getString throw, which is only logged.
					Toast.makeText(context, object.getString("info"), Toast.LENGTH_LONG).show();
					if (object.getString("code").equals("1")) {
						Intent intent = new Intent(context, Register_Two_Activity.class);
						intent.putExtra("id", id);
						intent.putExtra("username", username);
						intent.putExtra("mobile", phone);
						intent.putExtra("password", password);
						startActivity(intent);
						// Finishing removes this step, so going back from step two skips it.
						finish();
					}
				} catch (JSONException e) {
					LogUtil.i("-----异常信息------" + e);
				}
			}
		});
	}
}
