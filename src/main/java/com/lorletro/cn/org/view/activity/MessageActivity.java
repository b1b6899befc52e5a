/*
 * Shows the message-center list: onCreate opens a progress dialog and posts a get_message_list
 * request, and each element of the reply's "info" array becomes a Message for the adapter created
 * in initview. The adapter is created before any data arrives, with lists still null, and the
 * request callback later builds a new list and passes it through setDatas before
 * notifyDataSetChanged.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.adapter.Messages_deleteAdapter;
import com.lorletro.cn.org.model.Message;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息中心界面
 * 
 */
public class MessageActivity extends Activity {

	private ListView listview;
	private Messages_deleteAdapter adapter;
	private List<Message> lists;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		context = MessageActivity.this;
		initview();
		ProgressDialogTools.showProgressDialog(context); // 显示 ProgressDialog
		Querrydata();
	}

	private void initview() {
		listview = (ListView) findViewById(R.id.Message_listView);
		adapter = new Messages_deleteAdapter(context,lists);
		listview.setAdapter(adapter);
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

	/**
	 * 消息列表数据Querry
	 */
	private void Querrydata() {
		RequestParams params = new RequestParams("http://www.portal.example/app/message_center.php");
		// The username is left out of the request when User_Info.User_name is "-1".
		if (!User_Info.User_name.equals("-1")) {
			params.addBodyParameter("username", User_Info.User_name);
		}
		params.addBodyParameter("act", "get_message_list");

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancel, so the dialog opened in onCreate is closed
				// in each case.
				ProgressDialogTools.closeProgressDialog(); // 关闭 ProgressDialog 
			}

			@Override
			public void onSuccess(String arg0) {
				LogUtil.i("---" + arg0);
				try {
					JSONObject object = new JSONObject(arg0);
					// Any code other than "1" shows the no-messages toast and leaves the current
					// list unchanged; a missing key throws JSONException, which is only logged.
					if (object.getString("code").equals("1")) {
						JSONArray info = object.getJSONArray("info");
						lists = new ArrayList<Message>();
						for (int i = 0; i < info.length(); i++) {
							JSONObject jsonObject = info.getJSONObject(i);
							Message message = new Message();
							// Each item's title is stored through setCount, addtime as the date
							// and itemid as the id.
							message.setCount(jsonObject.getString("title"));
							message.setDate(jsonObject.getString("addtime"));
							message.setId(jsonObject.getString("itemid"));
							lists.add(message);
						}
						// The adapter gets a new list each time, so reloading does not duplicate
						// entries.
						adapter.setDatas(lists);
						adapter.notifyDataSetChanged();
						
					} else {
						Toast.makeText(context, "暂无消息",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					LogUtil.i("---------------异常信息------------" + e);
				}
			}

		});
	}
}
