/*
 * Shows one news item, taken from the "news" serializable extra, in a WebView, saves it to the
 * local xUtils database, and lets the user share it or mark it as a favorite. The act field holds
 * the favorite state: it starts as "collect_add", Judgecollect may switch it to "collect_remove"
 * when the server reports the item as saved, and CollectQuery sends it and then flips it together
 * with the icon after each successful toggle. Favorite requests are sent only when
 * User_Info.User_id is not "-1".
 */
package com.lorletro.cn.org.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorletro.cn.org.App;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 资讯详情 界面
 * 
 */
public class News_detailsActivity extends Activity {

	private Context context;
	private News.DataInfo news;
	private ProgressWebView mWebView;
	private ImageView iv_collection;
	/**
	 * Only ever "collect_add" or "collect_remove", and changed only in the two request callbacks,
	 * together with the icon.
	 */
	private String act = "collect_add"; // 收藏判断返回前按未收藏处理
	private String newstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		context = News_detailsActivity.this;
		// The extra is required: without it news is null and getType throws.
		news = (News.DataInfo) getIntent().getSerializableExtra("news");
		newstype = news.getType();
		initview();
		if (!User_Info.User_id.equals("-1")) { // 登录了才判断 是否收藏过
			// Judgecollect is asynchronous; until its reply arrives act stays "collect_add", so a
			// tap on the favorite icon before then sends an add.
			Judgecollect();
		}
		// Runs on every open; saveOrUpdate updates an existing row with the same id instead of
		// adding another.
		SaveData();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initview() {
		// Any exception during setup is only logged, so onCreate still goes on to the favorite
		// check and the database save.
		try {
			iv_collection = (ImageView) findViewById(R.id.iv_collection);
			mWebView = (ProgressWebView) findViewById(R.id.baseweb_webview);
			WebSettings websettings = mWebView.getSettings();
			// JavaScript is turned on so that scripts in the loaded news page can run.
			websettings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new webViewClient());
			mWebView.loadUrl(news.getUrl());
		} catch (Exception e) {
			LogUtil.i("---------异常信息------------" + e);
		}
	}

	/**
	 * 保存 数据  到数据库  
	 */
	private void SaveData() {
		DbManager db = x.getDb(((App) getApplicationContext()).getDaoConfig());
		try {
			db.saveOrUpdate(news);
		} catch (DbException e) {
			LogUtil.i("--------异常信息-----------" + e);
		}
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:  //分享
			if (news != null) {
				OpenShare(); 
			}
			break;
		case R.id.iv_collection:  //收藏
			if (User_Info.User_id.equals("-1")) { // 未登录  
				Toast.makeText(context, "亲！你还没有登录", Toast.LENGTH_LONG).show();
			}else {
				ProgressDialogTools.showProgressDialog(context);
				CollectQuery();
			}
				
			break;
		default:
			break;
		}
	}

	/**
	 * 调用第三方分享
	 */
	private void OpenShare() {
		ShareSDK.initSDK(context);

		// The title and both links come from the news item; the share text and image are the same
		// for every item.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(news.getTitle());
		// text是分享文本
		oks.setText("政务助理");
		
		// 分享网络图片
		oks.setImageUrl("http://www.portal.example/file/upload/201602/23/11-13-41-35-1.png");
		
		// site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		
		// titleUrl是标题的网络链接
		oks.setTitleUrl(news.getUrl());
		// url是分享的链接
		oks.setUrl(news.getUrl());

		// 启动分享GUI
		oks.show(context);

	}

	/**
	 * 判断是否收藏Querry
	 */
	private void Judgecollect() {
		RequestParams params = new RequestParams("http://www.portal.example/app/collect_judge.php");
		params.addBodyParameter("userid", User_Info.User_id);
		params.addBodyParameter("type", newstype);
		params.addBodyParameter("itemid", news.getItemid());

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				LogUtil.i(arg0);
				try {
					JSONObject object = new JSONObject(arg0);
					String code = object.getString("code");
					/**
					 * code=1 已收藏
					 */
					if (code.equals("0")) {
						act = "collect_add"; // 添加 收藏
					} else if (code.equals("1")) {
						act = "collect_remove"; //  移除 收藏
						iv_collection.setImageResource(R.drawable.news_collectioned);
					}
				} catch (JSONException e) {
					LogUtil.i("------异常信息------" + e);
				}

			}
		});
	}

	/**
	 * 收藏Querry
	 */
	private void CollectQuery() {
		LogUtil.i("---newstype------" + newstype);
		RequestParams params = new RequestParams("http://www.portal.example/app/collect.php");
		params.addBodyParameter("userid", User_Info.User_id);     // 用户ID
		// The type is the one read from the news item in onCreate, the same value Judgecollect
		// sent.
		params.addBodyParameter("type", newstype);  			  // 收藏类型
		params.addBodyParameter("itemid", news.getItemid());      // 收藏ID
		params.addBodyParameter("act", act);	                  // 收藏动作
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				ProgressDialogTools.closeProgressDialog();
			}

			@Override
			public void onSuccess(String arg0) {
				try {
					LogUtil.i("------------" + arg0);
					JSONObject object = new JSONObject(arg0);
					Toast.makeText(context, object.getString("info"),Toast.LENGTH_LONG).show();
					// Only code "1" flips act and the icon, so a failed toggle leaves both as they
					// were; the info toast shows either way.
					if (object.getString("code").equals("1")) {
						if (act.equals("collect_add")) {
							iv_collection.setImageResource(R.drawable.news_collectioned);
							act = "collect_remove";
						} else if (act.equals("collect_remove")) {
							iv_collection.setImageResource(R.drawable.news_collection);
							act = "collect_add";
						}
					}
				} catch (JSONException e) {
					LogUtil.i("------异常信息------" + e);
				}
			}
		});

	}

	/**
	 * WebView客户端
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded in this same WebView by an explicit loadUrl, and returning true
			// reports the navigation as handled.
			view.loadUrl(url);
			return true;
		}
	}

}
