/*
 * Checks a mobile number by SMS code, then forwards to either the change-password or the
 * forgot-password screen, depending on the "Type" extra, which also serves as the title. Tapping
 * the countdown button with a well-formed number starts a one-minute timer and calls Getcode,
 * which posts act=send. Confirming calls Next, which posts act=check with the number and the
 * entered code. Both requests read the phone and code fields that doClick fills. Each opens a
 * progress dialog before sending, and in onFinished calls the button's onDestroy and then closes
 * the dialog.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.JudgeUser_InputFormat;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: GetSms_Code_Activity
 * @Description:获取短信验证码
 */
public class GetSms_Code_Activity extends Activity {

    private Context context;

    private TextView title;

    private TimeButton getcode;
    private EditText et_mobile;//要验证的电话号码
    private EditText et_code;//短信验证码

    private String phone;//要验证的手机号码
    private String code;//短信验证码

    /**
     * Next compares this text exactly with "修改登录密码" or "找回密码" to pick the next screen; with any
     * other value the user stays here after a successful check.
     */
    private String Type;//页面类型，同时作为标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsget);

        context = this;
        Type=getIntent().getStringExtra("Type");
        //初始化倒计时按钮
        getcode = (TimeButton)findViewById(R.id.TimeButton);
        getcode.onCreate(savedInstanceState);
        // Chained setters set the button's text before and after the count and its length, 60*1000
        // = 60000.
        getcode.setTextAfter("s").setTextBefore("获取").setLenght(60*1000);

        initview();
    }

    private void initview() {
        title=(TextView) findViewById(R.id.title);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);

        title.setText(Type);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                this.finish();
                break;
            case R.id.bt_sure://确定
                // Both fields are read again on confirm, so the number checked is whatever the
                // field holds now, not necessarily the one the code was sent to.
                phone = et_mobile.getText().toString();//手机号码
                code = et_code.getText().toString();//短信验证码

                // On this path only an empty code is rejected; the number is not format-checked
                // here, so the server's reply decides.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入短信验证码！", Toast.LENGTH_LONG).show();
                    return;
                }

                //加载提示
                ProgressDialogTools.showProgressDialog(context);

                //增加网络请求
                Next();
                break;
            // The countdown button is wired to the same handler and told apart by its id.
            case R.id.TimeButton:
                //获取验证码
                phone = et_mobile.getText().toString();//手机号码

                // Nothing is sent and the countdown does not start unless isMobileNO accepts the
                // number; otherwise only an error toast appears.
                if (JudgeUser_InputFormat.isMobileNO(phone)) {
                    //加载提示
                    ProgressDialogTools.showProgressDialog(context);
                    //开始执行定时器
                    getcode.StartTiming();
                    //增加网络获取验证码
                    Getcode();
                }else{
                    Toast.makeText(context, "手机号输入错误！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码的网络请求
     */
    private void Getcode() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/sms.php");
        params.addBodyParameter("act","send");//执行动作：发送短信
        params.addBodyParameter("mobile",phone);//接收短信的手机号码

        //开始请求网络
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    // The send reply is only shown to the user; its code is not read and nothing
                    // else depends on it.
                    Toast.makeText(context,jo.getString("info"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    LogUtil.i("-----异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure of the send request is reported as a connection timeout.
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Once the request ends, whatever the outcome, the button's onDestroy is called
                // before the dialog closes.
                getcode.onDestroy();
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }

    /**
     * 下一步网络请求
     */
    private void Next() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/sms.php");
        params.addBodyParameter("act","check");//执行动作：检查短信验证码
        params.addBodyParameter("mobile",phone);//接收短信的手机号码
        params.addBodyParameter("sms_code",code);//短信验证码

        //开始请求网络
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    Toast.makeText(context,jo.getString("info"), Toast.LENGTH_LONG).show();
                    // Only code "1" moves on; any other code leaves the user here with the
                    // server's info message already shown.
                    if(jo.getString("code").equals("1")){
                        if(Type.equals("修改登录密码")){
                            // The change-password screen is started with no extras.
                            Intent intent=new Intent(context, ChangeLoginPassword_Activity.class);
                            startActivity(intent);
                            // Finishing here removes this screen from the back stack, so going
                            // back from the next screen skips it.
                            finish();
                        }else if(Type.equals("找回密码")){
                            Intent intent=new Intent(context, ForgetLoginPassword_Activity.class);
                            // The checked number becomes the forgot-password screen's mobile
                            // field, which that screen sends with the new password.
                            intent.putExtra("mobile",phone);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user stays on this screen.
                    LogUtil.i("-----异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This mirrors Getcode's cleanup, so the dialog also closes after a failed or
                // cancelled check.
                getcode.onDestroy();
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }
}
