/*
 * Help screen with two panes: a feedback form that posts a message and a contact number, and a
 * customer-service pane that places a call. The service number comes from the "mobile" extra or a
 * fixed default; it is shown in tv_helpmobile and used by the call intent. doClick switches panes
 * by changing visibility, validates the form and opens a progress dialog. Sure then posts the
 * form, clears both inputs when the reply code is "1", and closes the dialog in onFinished.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: Help_Feedback_Activity
 * @Description:帮助反馈 Activity
 */
public class Help_Feedback_Activity extends Activity {

    private Context context;
    private TextView tv_mobile;//客服电话
    private TextView tv_helpmobile;//联系电话
    private EditText et_helpcount;//编辑内容
    private EditText et_helpmobile;//联系电话输入
    private RelativeLayout rl_mobile;//拨打电话的布局
    private LinearLayout linearlayout;//反馈的布局

    private String number;//电话号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help__feedback);
        //默认隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;

        Intent intent = getIntent();
        // A fixed default number is used when the caller passes no "mobile" extra.
        number = intent.getStringExtra("mobile") == null ? "4000000000" : intent.getStringExtra("mobile");

        initview();
    }

    private void initview() {
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_helpmobile = (TextView) findViewById(R.id.tv_helpmobile);
        rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        et_helpcount = (EditText) findViewById(R.id.et_helpcount);
        et_helpmobile = (EditText) findViewById(R.id.et_helpmobile);

        // The number shown here is the same one that tapping rl_mobile dials.
        tv_helpmobile.setText(number);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                this.finish();
                break;
            case R.id.bt_sure://确定
                String count = et_helpcount.getText().toString();
                String mobile = et_helpmobile.getText().toString();

                // Content is checked before the contact number, each with its own toast; the
                // number is only checked for being non-empty, with no format check.
                if (TextUtils.isEmpty(count)) {
                    Toast.makeText(context, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请输入电话号码", Toast.LENGTH_LONG).show();
                    return;
                }

                //打开加载对话框
                ProgressDialogTools.showProgressDialog(context);

                //增加网络请求
                Sure(count, mobile);
                break;
            // help_rb1 shows the form and hides the service views, and help_rb2 does the reverse;
            // only these two cases change visibility, so the pane shown at start comes from the
            // layout.
            case R.id.help_rb1://反馈
                tv_mobile.setVisibility(View.GONE);
                rl_mobile.setVisibility(View.GONE);
                linearlayout.setVisibility(View.VISIBLE);
                break;
            case R.id.help_rb2://客服
                tv_mobile.setVisibility(View.VISIBLE);
                rl_mobile.setVisibility(View.VISIBLE);
                linearlayout.setVisibility(View.GONE);
                break;
            case R.id.rl_mobile://拨打电话
                // ACTION_CALL places the call directly instead of opening the dialer; Android
                // requires the CALL_PHONE permission for it, and without that permission
                // startActivity throws a SecurityException.
                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 提交反馈网络请求
     *
     * @param count
     * @param mobile
     */
    private void Sure(String count, String mobile) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/idea_back.php");
        // The field values are sent under the server's names: the contact number as telephone and
        // the text as content.
        params.addBodyParameter("telephone", mobile);
        params.addBodyParameter("content", count);

        //请求网络
        x.http().post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("---"+result);
                try {
                    JSONObject jo=new JSONObject(result);
                    // The server's info message is shown for every reply that parses, whatever its
                    // code.
                    Toast.makeText(context, jo.getString("info"),Toast.LENGTH_LONG).show();

                    // Inputs are cleared only on code "1", so after a rejected submission the
                    // typed text stays for a retry.
                    if(jo.getString("code").equals("1")){
                        et_helpcount.setText("");
                        et_helpmobile.setText("");
                    }
                } catch (JSONException e) {
                    LogUtil.i("------异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request failure is reported as a connection timeout.
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success, error or cancellation, so the dialog opened in doClick always
            // closes.
            @Override
            public void onFinished() {
                //关闭加载对话框
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }
}
