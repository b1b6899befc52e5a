/*
 * Searches news by keyword and pages the results into an XListView. The search button captures the
 * keyword and requests page 0, pull-up load-more requests the next page, and each response
 * replaces or extends the NewsAdapter's items. After any successful response, the page field holds
 * the next page to ask for. The keyword stays fixed until the next search, so editing the box
 * alone does not change what load-more fetches. Tapping a row opens the detail screen with that
 * item.
 */
package com.lorletro.cn.org.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.adapter.NewsAdapter;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.google.gson.Gson;

import java.util.List;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索界面
 */
public class Search_Activity extends Activity implements XListView.IXListViewListener {

	private Context context;
	private EditText et_sreach;
	private XListView listview;
	private NewsAdapter adapter;
	private String keyword;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		et_sreach = (EditText) findViewById(R.id.et_sreach);
		listview = (XListView) findViewById(R.id.Search_xlistView);
		adapter = new NewsAdapter(context, null);
		listview.setAdapter(adapter);
		// Pull-to-refresh is switched off, which is why onRefresh is left empty.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, News_detailsActivity.class);
				// XListView positions count its header rows, so subtracting them gives the index
				// into the adapter's list.
				intent.putExtra("news", adapter.Getlists().get(position - listview.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_search:
			keyword = et_sreach.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(context, "请输入关键字", Toast.LENGTH_LONG).show();
			} else {
				ProgressDialogTools.showProgressDialog(context);
				Querydada(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Before any search there is no keyword, so the footer's loading state is simply stopped.
		if (keyword != null) {
			Querydada(page);
		} else {
			listview.stopLoadMore();
		}
	}

	/**
	 * 搜索第 page 页，第 0 页替换结果，其后各页追加
	 */
	private void Querydada(final int page) {
		RequestParams params = new RequestParams("http://www.app-server.example/app/search.php");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("page", page + "");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				// onFinished runs after both success and error, so the dialog and the footer
				// spinner close either way.
				ProgressDialogTools.closeProgressDialog();
				listview.stopLoadMore();
			}

			@Override
			public void onSuccess(String result) {
				List<News.DataInfo> lists = new Gson().fromJson(result, News.class).getInfo();
				if (page == 0) {
					adapter.ClearDatas();
					// A new search counts from zero again, so the increment below leaves page at 1
					// after a first page with results. A later empty page leaves page unchanged,
					// so the same page is requested next time.
					Search_Activity.this.page = 0;
				}
				if (lists != null && lists.size() != 0) {
					adapter.addAll(lists);
					Search_Activity.this.page++;
				} else {
					Toast.makeText(context, page == 0 ? "没有找到相关内容" : "没有更多数据啦", Toast.LENGTH_LONG).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
