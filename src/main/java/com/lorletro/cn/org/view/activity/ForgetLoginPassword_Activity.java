/*
 * Lets a user set a new login password for the mobile number handed over by the previous screen.
 * onCreate stores the "mobile" extra in a field. doClick checks that the two entries match, shows
 * a progress dialog and calls Sure, which posts the number with the MD5 digest of the new
 * password. When the JSON reply has code "1", the returned user record is copied into the static
 * User_Info fields and saved to the user-info preferences file, and then the screen closes.
 * onFinished hides the dialog after every outcome.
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
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.Constiant;
import com.lorletro.cn.org.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: ForgetLoginPassword_Activity
 * @Description:忘记登录密码 Activity
 */
public class ForgetLoginPassword_Activity extends Activity {

    private Context context;
    private EditText et_newpassword; //新密码
    private EditText et_newrepassword;//再次输入新密码

    private String mobile;//手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_login_password);

        context = this;

        Intent intent = getIntent();
        // A missing extra becomes an empty string, so the request's mobile parameter is never
        // null; the server then receives an empty number.
        mobile=intent.getStringExtra("mobile")==null?"":intent.getStringExtra("mobile");

        initview();
    }

    private void initview() {
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_newrepassword = (EditText) findViewById(R.id.et_newrepassword);
    }

    /**
     * Click handler shared by the back and confirm views, dispatched on the clicked view's id.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                this.finish();
                break;
            case R.id.bt_sure://确定
                String newpassword = et_newpassword.getText().toString();
                String newrepassword = et_newrepassword.getText().toString();

                // The checks run in order and each returns early with its own toast, so only the
                // first failing rule is reported; with both fields empty, only "请输入新密码" appears.
                if (TextUtils.isEmpty(newpassword)) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(newrepassword)) {
                    Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison is exact and case- and whitespace-sensitive, so "abc" and "abc "
                // count as different.
                if (!newpassword.equals(newrepassword)) {
                    Toast.makeText(context,"两次输入的密码不一致，请检查", Toast.LENGTH_LONG).show();
                    return;
                }

                //开始加载
                ProgressDialogTools.showProgressDialog(context);

                //增加网络请求
                Sure(newpassword);
                // The progress dialog shown above is closed only by the request's onFinished
                // callback.
                break;
            default:
                break;
        }
    }

    /**
     * 确定网络请求
     *
     * @param newpassword
     */
    private void Sure(String newpassword) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/password_find.php");
        params.addBodyParameter("mobile",mobile);//手机号
        // Only the MD5 digest of the typed password goes into the request body, not the plain
        // text.
        params.addBodyParameter("new_password", MD5.md5(newpassword));//新密码

        //请求网络
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("-----异常信息------" + result);
                    JSONObject jsonObject=new JSONObject(result);

                    // The server's info message is shown for every reply that parses, before the
                    // code is checked, so failures are reported by the server's own text.
                    Toast.makeText(context, jsonObject.getString("info"),Toast.LENGTH_LONG).show();

                    // Only code "1" counts as success; getString coerces a numeric 1 to "1", so
                    // either form passes.
                    if(jsonObject.getString("code").equals("1")){
                        // If any expected key is missing from data, getString throws: fields
                        // assigned so far stay set in User_Info, nothing is written to preferences
                        // and the screen stays open.
                        JSONObject jo= jsonObject.getJSONObject("data");

                        User_Info.User_id = jo.getString("userid");
                        User_Info.User_name = jo.getString("username");
                        User_Info.User_mobile = jo.getString("mobile");
                        User_Info.User_groupid = jo.getString("groupid");
                        User_Info.User_groupname = jo.getString("groupname");
                        User_Info.User_email = jo.getString("email");
                        User_Info.User_areaid = jo.getString("areaid");
                        User_Info.User_areaname = jo.getString("areaname");
                        User_Info.User_edittime = jo.getString("edittime");

                        //存入本地
                        SharedPreferences.Editor e = getSharedPreferences(Constiant.PRE_USER_INFO, MODE_PRIVATE).edit();
                        e.putString("User_id", User_Info.User_id);
                        e.putString("User_name", User_Info.User_name);
                        e.putString("User_mobile", User_Info.User_mobile);
                        e.putString("User_groupid", User_Info.User_groupid);
                        e.putString("User_groupname", User_Info.User_groupname);
                        e.putString("User_email", User_Info.User_email);
                        e.putString("User_areaid", User_Info.User_areaid);
                        e.putString("User_areaname", User_Info.User_areaname);
                        e.putString("User_edittime", User_Info.User_edittime);
                        e.commit();

                        // Closing here returns the user past this screen, because the SMS screen
                        // already finished itself before starting this one.
                        ForgetLoginPassword_Activity.this.finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no extra message, apart from
                    // the info toast if it was shown before the failure.
                    LogUtil.i("-----异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request failure is reported as a connection timeout, whatever its real
                // cause.
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // onFinished runs after success, error or cancellation, so the dialog opened in
            // doClick always closes.
            @Override
            public void onFinished() {
                //关闭加载
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }
}
