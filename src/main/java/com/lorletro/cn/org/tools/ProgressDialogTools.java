/*
 * Keeps one shared progress dialog in a static field so any screen can show it and later close it.
 * The first show builds the dialog with the given context, and later shows reuse it until
 * closeProgressDialog dismisses it and clears the field.
 */
package com.lorletro.cn.org.tools;

import android.content.Context;

import com.lorletro.cn.org.view.custom_view.CustomProgrssDialog;

public class ProgressDialogTools {
	
	
	/*
	*	自定义进度条
	*/
	private static CustomProgrssDialog m_customProgrssDialog;
	
	/*
	*	创建进度条
	*/
	public static void showProgressDialog(Context context){
		if(m_customProgrssDialog == null)
			m_customProgrssDialog = CustomProgrssDialog.createProgrssDialog(context);
		if(m_customProgrssDialog != null){
			m_customProgrssDialog.show();
			// Back presses cannot dismiss the dialog, so only closeProgressDialog removes it.
			m_customProgrssDialog.setCancelable(false);
		}
	}
	public static void showProgressDialog(Context context,String message){
		if(m_customProgrssDialog == null)
			m_customProgrssDialog = CustomProgrssDialog.createProgrssDialog(context);
		if(m_customProgrssDialog != null){
			m_customProgrssDialog.setMessage(message);
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}
	/*
	*	取消进度条
	*/
	public static void closeProgressDialog(){
		if(m_customProgrssDialog != null){
			m_customProgrssDialog.dismiss();
			// Clearing the field makes the next show build a new dialog with the caller's current
			// context.
			m_customProgrssDialog = null;
		}
	}
}
