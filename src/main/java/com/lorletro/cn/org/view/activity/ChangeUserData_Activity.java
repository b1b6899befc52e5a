/*
 * Edits the signed-in user's profile. Fields are prefilled from the static User_Info, the province
 * is picked from a list read from the city.json asset, and confirming posts the form to the update
 * endpoint. Group "5" sees and sends only the basic fields, while other groups must also fill in
 * address, company and code, and group "9" gets relabeled prompts for the last two. When the
 * reply's code is "1", the returned record overwrites User_Info, is saved to the Org_UserInfo
 * file, and MainActivity is started. The back image and the back key also start MainActivity.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.MainActivity;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.Constiant;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.PickDialogListener;
import com.lorletro.cn.org.view.custom_view.PickDialogView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangeUserData_Activity extends Activity {

	// 修改个人信息
	private Context context;

	// 标题
	private TextView tv_title;

	// 用户名称
	private TextView tv_username;
	// 手机号码
	private EditText et_mobile;
	// 所在地区
	private TextView tv_address;
	// 电子邮箱
	private EditText et_postbox;
	// 详细地址
	private EditText et_detailaddress;
	// 公司名称
	private EditText et_companyname;
	// 统一代码
	private EditText et_business;
	
	// 公司名称提示
	private TextView tv_companyname;
	// 统一代码提示
	private TextView tv_business;

	private LinearLayout ll_detailaddress;
	private LinearLayout ll_companyname;
	private LinearLayout ll_business;

	/**
	 * Screen heading taken from the launching intent's "title" extra; it is null if the extra is
	 * absent.
	 */
	private String title;

	// 弹出框
	private PickDialogView pickDialog;
	/**
	 * Province rows built by initAddress, each map holding "id" and "name". The list is rebuilt
	 * every time the address row is tapped.
	 */
	private ArrayList<Map<String, String>> list;

	/**
	 * Id of the province last chosen in the pick dialog. It stays null until a choice is made, and
	 * both Sure overloads send it as areaid.
	 */
	private String areaid;

	/**
	 * Endpoint shared by both Sure overloads.
	 */
	private String url = "http://www.org-portal.example/app/user_info_update.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_data);
		// Keeps the soft keyboard hidden when the screen opens, even though the fields are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		context = this;

		title = getIntent().getStringExtra("title");

		initview();

	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_companyname = (TextView) findViewById(R.id.tv_companyname);
		tv_business = (TextView) findViewById(R.id.tv_business);

		tv_username = (TextView) findViewById(R.id.et_username);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_postbox = (EditText) findViewById(R.id.et_postbox);
		et_detailaddress = (EditText) findViewById(R.id.et_detailaddress);
		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_business = (EditText) findViewById(R.id.et_business);

		ll_business = (LinearLayout) findViewById(R.id.ll_business);
		ll_detailaddress = (LinearLayout) findViewById(R.id.ll_detailaddress);
		ll_companyname = (LinearLayout) findViewById(R.id.ll_companyname);
		
		LogUtil.i("--------------------"+User_Info.User_groupid);

		// User_Info.User_groupid must be non-null here, since equals is called on it. Group "5"
		// hides the three unit rows, matching doClick, which then checks only mobile, province and
		// email. Group "9" keeps the rows but relabels the company and code prompts, and the
		// validation toasts reuse those labels.
		if (User_Info.User_groupid.equals("5")) {
			// 隐藏单位信息
			ll_detailaddress.setVisibility(View.GONE);
			ll_companyname.setVisibility(View.GONE);
			ll_business.setVisibility(View.GONE);

		} else if (User_Info.User_groupid.equals("9")) {
			// 单位认证
			tv_companyname.setText("单位名称");
			tv_business.setText("组织机构代码");
		}
		tv_title.setText(title);
		// Username and mobile are prefilled from User_Info; email and the unit fields start as the
		// layout defines them.
		tv_username.setText(User_Info.User_name);
		et_mobile.setText(User_Info.User_mobile);
	}

	/**
	 * Routes clicks by view id among the back image, the confirm button and the address row.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			
		    // Starts MainActivity without calling finish() on this screen.
		    Intent intent = new Intent(context, MainActivity.class);
		    startActivity(intent);
			break;
		case R.id.bt_sure:
			String username = tv_username.getText().toString();
			String mobile = et_mobile.getText().toString();
			// The province is validated through the label text that the pick dialog sets, not
			// through areaid.
			String address = tv_address.getText().toString();
			String postbox = et_postbox.getText().toString();
			// The same group test as in initview picks which fields are required and which Sure
			// overload runs.
			if (User_Info.User_groupid.equals("5")) {
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(address)) {
					Toast.makeText(context, "请选择省份！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(postbox)) {
					Toast.makeText(context, "请填写邮箱！", Toast.LENGTH_LONG).show();
					return;
				}
				// The dialog is opened here and closed by the request's onFinished.
				ProgressDialogTools.showProgressDialog(context);
				Sure(username, mobile, postbox);
			} else {
				String detailaddress = et_detailaddress.getText().toString();
				String companyname = et_companyname.getText().toString();
				String business = et_business.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(context, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(address)) {
					Toast.makeText(context, "请选择省份！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(postbox)) {
					Toast.makeText(context, "请填写邮箱！", Toast.LENGTH_LONG).show();
					return;
				}
				// The checks run in order and stop at the first failure; with both mobile and
				// company empty, only the mobile toast appears.
				if (TextUtils.isEmpty(detailaddress)) {
					Toast.makeText(context, "请填写单位或者企业详细地址！", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(companyname)) {
					// The prompt reuses the visible label, so group "9" users see the relabeled
					// company name.
					Toast.makeText(context, "请填写" + tv_companyname.getText().toString(), Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(business)) {
					Toast.makeText(context, "请填写" + tv_business.getText().toString(), Toast.LENGTH_LONG).show();
					return;
				}
				ProgressDialogTools.showProgressDialog(context);
				// The detailed address goes into Sure's address parameter and is sent as
				// "address".
				Sure(username, mobile, postbox, detailaddress, companyname, business);
			}

			break;
		// Each tap rereads the asset and opens a new dialog.
		case R.id.ll_address:
			initAddress();
			break;
		}

	}

	/**
	 * Reads all of city.json into memory in 1024-byte chunks and decodes it once as GBK. Each
	 * element's areaid and areaname become one map in list, then a pick dialog is shown whose
	 * choice sets the address label and areaid.
	 */
	private void initAddress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream is = context.getAssets().open("city.json");
			byte[] buf = new byte[1024];
			int len = -1;

			// Bytes are gathered before decoding so that a multi-byte GBK character split across
			// two reads stays intact.
			while ((len = is.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}

			is.close();

			// 获取Json数组对象（整个文件一次按 gbk 解码）
			JSONArray jsonArray = new JSONArray(bytes.toString("gbk"));

			list = new ArrayList<Map<String, String>>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// An element without areaid or areaname throws JSONException, which drops the
				// whole list and skips the dialog.
				map.put("id", object.getString("areaid"));
				map.put("name", object.getString("areaname"));
				list.add(map);
			}
			pickDialog = new PickDialogView(context, "请选择省份", new PickDialogListener() {
				@Override
				public void onSure(String id, String string) {
					// The chosen name is shown in the label that doClick validates, and the id is
					// kept for the request.
					tv_address.setText(string);
					areaid = id;
				}
			});
			pickDialog.show();
			pickDialog.initListViewData(list);
		} catch (IOException e) {
			// Either failure is only logged, so the user sees neither a dialog nor a message.
			LogUtil.i("-----------异常信息1-------------" + e);
		} catch (JSONException e) {
			LogUtil.i("-----------异常信息2-------------" + e);
		}
	}

	/*
	 * 此为企业认证
	 */
	private void Sure(String username, String mobile, String postbox, String address, String companyname, String business) {
		// Posts nine fields to url: user id and group from User_Info, the typed values, areaid
		// from the pick dialog, and the detailed address, company name and code as address,
		// company and number.
		LogUtil.i("----User_groupid-----" + User_Info.User_groupid);
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("userid", User_Info.User_id);
		params.addBodyParameter("groupid", User_Info.User_groupid);
		params.addBodyParameter("username", username);
		params.addBodyParameter("mobile", mobile);
		// Holds whatever the pick dialog last set; it is null if the label was filled some other
		// way.
		params.addBodyParameter("areaid", areaid);
		params.addBodyParameter("email", postbox);
		params.addBodyParameter("address", address);
		params.addBodyParameter("company", companyname);
		params.addBodyParameter("number", business);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable throwable, boolean b) {
				// Any request error shows the same timeout message, whatever its cause.
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {
				// Closes the shared dialog that doClick opened.
				ProgressDialogTools.closeProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				// A reply such as {"code":"1","info":...,"data":{...}} is treated as success. info
				// is toasted whenever the reply parses. Any code other than "1" leaves User_Info
				// unchanged.
				LogUtil.i("----111-----" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					Toast.makeText(context, jsonobject.getString("info"), Toast.LENGTH_LONG).show();
					if (jsonobject.getString("code").equals("1")) {
						// A missing data object or key throws after the toast. User_Info may then
						// be partly overwritten, and nothing is saved or opened.
						JSONObject object = jsonobject.getJSONObject("data");
						User_Info.User_id = object.getString("userid");
						User_Info.User_name = object.getString("username");
						User_Info.User_mobile = object.getString("mobile");
						User_Info.User_groupid = object.getString("groupid");
						User_Info.User_groupname = object.getString("groupname");
						User_Info.User_email = object.getString("email");
						User_Info.User_areaid = object.getString("areaid");
						User_Info.User_areaname = object.getString("areaname");
						User_Info.User_edittime = object.getString("edittime");
						// Uses the Org_UserInfo file, which is separate from the org_app file used
						// by PreferenceUtil. The keys repeat the User_Info field names.
						SharedPreferences sp = getSharedPreferences(Constiant.PRE_USER_INFO, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("User_id", User_Info.User_id);
						editor.putString("User_name", User_Info.User_name);
						editor.putString("User_mobile", User_Info.User_mobile);
						editor.putString("User_groupid", User_Info.User_groupid);
						editor.putString("User_groupname", User_Info.User_groupname);
						editor.putString("User_email", User_Info.User_email);
						editor.putString("User_areaid", User_Info.User_areaid);
						editor.putString("User_areaname", User_Info.User_areaname);
						editor.putString("User_edittime", User_Info.User_edittime);
						// commit writes synchronously, so the new profile is stored before
						// MainActivity starts.
						editor.commit();

						Intent intent = new Intent(context, MainActivity.class);
						// This screen is not finished after a successful save.
						startActivity(intent);
					}
				} catch (JSONException e) {
					LogUtil.i("-----------异常信息-------------" + e);
				}
			}
		});
	}

	/*
	 * groupid为5时只提交基本信息
	 */
	private void Sure(String username, String mobile, String postbox) {
		// Group "5" variant: it uses the same endpoint, sends the first six fields without
		// address, company or number, and handles the reply the same way.
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("userid", User_Info.User_id);
		params.addBodyParameter("groupid", User_Info.User_groupid);
		params.addBodyParameter("username", username);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("areaid", areaid);
		params.addBodyParameter("email", postbox);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable throwable, boolean b) {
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
				// The raw reply is logged before parsing.
				LogUtil.i("----000-----" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					Toast.makeText(context, jsonobject.getString("info"), Toast.LENGTH_LONG).show();
					if (jsonobject.getString("code").equals("1")) {
						// A missing data object or key throws after the toast, leaving User_Info
						// possibly half updated and nothing saved.
						JSONObject object = jsonobject.getJSONObject("data");
						User_Info.User_id = object.getString("userid");
						User_Info.User_name = object.getString("username");
						User_Info.User_mobile = object.getString("mobile");
						User_Info.User_groupid = object.getString("groupid");
						User_Info.User_groupname = object.getString("groupname");
						User_Info.User_email = object.getString("email");
						User_Info.User_areaid = object.getString("areaid");
						User_Info.User_areaname = object.getString("areaname");
						User_Info.User_edittime = object.getString("edittime");
						// 用户信息保持
						SharedPreferences sp = getSharedPreferences(Constiant.PRE_USER_INFO, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("User_id", User_Info.User_id);
						editor.putString("User_name", User_Info.User_name);
						editor.putString("User_mobile", User_Info.User_mobile);
						editor.putString("User_groupid", User_Info.User_groupid);
						editor.putString("User_groupname", User_Info.User_groupname);
						editor.putString("User_email", User_Info.User_email);
						editor.putString("User_areaid", User_Info.User_areaid);
						editor.putString("User_areaname", User_Info.User_areaname);
						editor.putString("User_edittime", User_Info.User_edittime);
						editor.commit();

						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					LogUtil.i("-----------异常信息-------------" + e);
				}
			}
		});
	}

    // 返回键回到主页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity and returns true, which skips the default finish; other
        // keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
