/*
 * Two-button prompt built entirely in its constructor, so callers only need show(). Each button
 * dismisses the dialog and then runs its own listener. Both listeners are called without a null
 * check, so both must be given.
 */
package com.lorletro.cn.org.view.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorletro.cn.org.R;

/**
 * 提示对话框：一段提示和左右两个按钮，点按钮执行其监听并关闭
 */
public class VoipDialog extends Dialog {

	public VoipDialog(String message, Context context, String left, String right,
			final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
		super(context, R.style.AlertDialogStyle);
		setContentView(R.layout.voip_dialog);
		((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
		TextView tvLeft = (TextView) findViewById(R.id.dialog_left);
		TextView tvRight = (TextView) findViewById(R.id.dialog_right);
		tvLeft.setText(left);
		tvRight.setText(right);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				leftListener.onClick(v);
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				rightListener.onClick(v);
			}
		});
	}
}
