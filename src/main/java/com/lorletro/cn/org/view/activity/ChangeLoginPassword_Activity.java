/*
 * Lets the signed-in user change the login password. doClick checks that both fields are filled
 * and shows the shared progress dialog, then Sure posts the user id with MD5 digests of the old
 * and new passwords. The server's info text is toasted, a code of "1" closes the screen, and the
 * dialog is closed when the request finishes.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangeLoginPassword_Activity extends Activity {
	
	/**
	 * Set to this activity in onCreate; the toasts and the dialog use it, including those inside
	 * the request callbacks.
	 */
	private Context context;
    // 输入旧密码
    private EditText et_oldpassword;
    // 输入新密码
    private EditText et_newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_login_password);
		
		context = this;
		
		initview();
		
	}

	private void initview() {
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		
	}


	/**
	 * Routes clicks by view id. The old password is checked first, so when both fields are empty
	 * only the old-password toast appears.
	 */
	public void doClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_sure:
            	String oldpassword = et_oldpassword.getText().toString();
            	String newpassword = et_newpassword.getText().toString();
            	if(TextUtils.isEmpty(oldpassword)){
            		Toast.makeText(context, "请输入旧密码", Toast.LENGTH_LONG).show();
            		return;
            	}
            	if(TextUtils.isEmpty(newpassword)){
            		Toast.makeText(context, "请输入新密码", Toast.LENGTH_LONG).show();
            		return;
            	}
            	// The dialog is opened before the request and closed in the callback's onFinished.
            	ProgressDialogTools.showProgressDialog(context);
            	Sure(oldpassword,newpassword);
                break;
            default:
                break;
        }
    }

	
	private void Sure(String oldpassword, String newpassword) {
		RequestParams params = new RequestParams("http://www.org-portal.example/app/password_update.php");
		params.addBodyParameter("userid", User_Info.User_id);
		// Only MD5.md5 digests of the typed passwords go into the request body.
		params.addBodyParameter("old_password", MD5.md5(oldpassword));
		params.addBodyParameter("new_password", MD5.md5(newpassword));
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable throwable, boolean b) {
				// Every request failure shows the same timeout message, whatever its cause.
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onCancelled(Callback.CancelledException e) {
				
			}

			@Override
			public void onFinished() {
				ProgressDialogTools.closeProgressDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("-----异常信息------"+result);
					JSONObject object = new JSONObject(result);
					Toast.makeText(context, object.getString("info"), Toast.LENGTH_LONG).show();
					// Only the string "1" counts as success, and the screen then finishes. Any
					// other code leaves it open for another try. A reply missing info or code
					// throws JSONException, which is only logged.
					if(object.getString("code").equals("1"))
					{
						finish();
					}
				} catch (JSONException e) {
					LogUtil.i("-----异常信息------"+e);
				}
			}
		});
	}
}
