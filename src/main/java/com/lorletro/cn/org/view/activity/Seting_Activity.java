/*
 * Settings menu that opens other screens from doClick by view id. It opens profile editing with a
 * "修改资料" title extra, password change routed first through SMS verification via the "Type" extra,
 * the message centre, and help and feedback.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorletro.cn.org.R;

/**
 * 设置界面
 */
public class Seting_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
	}

	public void doClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_changeuser_data: // 修改资料
			intent = new Intent(this, ChangeUserData_Activity.class);
			intent.putExtra("title", "修改资料");
			startActivity(intent);
			break;
		case R.id.passworld: // 修改登录密码，先验证短信
			// The SMS screen reads Type to decide where to go after verification.
			intent = new Intent(this, GetSms_Code_Activity.class);
			intent.putExtra("Type", "修改登录密码");
			startActivity(intent);
			break;
		case R.id.tv_message: // 消息中心
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.tv_help: // 帮助与反馈
			startActivity(new Intent(this, Help_Feedback_Activity.class));
			break;
		default:
			break;
		}
	}
}
