package com.lorletro.cn.org.view.custom_view;

/**
 * 选择对话框的回调：id 与 name 为所选一项的值
 */
public interface PickDialogListener {

	/**
	 * Called after the dialog has closed. A value is null if the picked map lacks that key.
	 */
	void onSure(String id, String name);
}
