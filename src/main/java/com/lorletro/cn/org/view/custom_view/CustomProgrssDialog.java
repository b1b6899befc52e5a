/*
 * Loading dialog built by createProgrssDialog with a custom theme and layout. setMessage looks up
 * its text view in that layout, so it works only on dialogs made by the factory; it returns the
 * dialog so calls can be chained.
 */
package com.lorletro.cn.org.view.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorletro.cn.org.R;

/**
 * 加载提示框
 */
public class CustomProgrssDialog extends Dialog {

	public CustomProgrssDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgrssDialog createProgrssDialog(Context context) {
		CustomProgrssDialog dialog = new CustomProgrssDialog(context, R.style.SF_dialogCustom);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public CustomProgrssDialog setMessage(String message) {
		((TextView) findViewById(R.id.sf_tv_progress_dialog_loading)).setText(message);
		return this;
	}
}
