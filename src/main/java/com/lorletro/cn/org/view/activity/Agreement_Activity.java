/*
 * Shows the registration agreement layout. doClick receives the clicked view, and only the back
 * icon reacts, by finishing the screen.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorletro.cn.org.R;

/**
 * 注册协议界面
 */
public class Agreement_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
