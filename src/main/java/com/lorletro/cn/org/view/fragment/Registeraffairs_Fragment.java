/*
 * Paged register-guide list inside a fragment. onCreateView builds an XListView with a
 * NewsAdapter, shows a loading dialog and asks for page 0. Pull-down refresh records the time and
 * reloads page 0, while pull-up asks for the page held in the page field. Each response replaces
 * the list on page 0 or appends later pages, and page then holds the next page to request. act
 * serves both as the request's act parameter and as the key for the saved refresh time.
 */
package com.lorletro.cn.org.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorletro.cn.org.adapter.NewsAdapter;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.AppUtil;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.google.gson.Gson;

import java.util.List;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 公司注册指南
 */
@SuppressLint("ValidFragment")
public class Registeraffairs_Fragment extends Fragment implements XListView.IXListViewListener {

	private Context context;
	private XListView listview;
	private NewsAdapter adapter;
	private int page;
	private String act = "get_register_list";
	private String url = "http://www.app-server.example/app/register.php";

	/**
	 * The no-argument constructor lets the system recreate the fragment. In either case, context
	 * is taken from the activity in onCreateView.
	 */
	public Registeraffairs_Fragment() {
	}

	public Registeraffairs_Fragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// The list view is built in code as the fragment's whole view, so each new view starts
		// empty and reloads page 0.
		listview = new XListView(context);
		adapter = new NewsAdapter(context, null);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		// Shows the time saved by the previous refresh of this list.
		listview.setRefreshTime(AppUtil.getRefreashTime(context, act));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, News_detailsActivity.class);
				intent.putExtra("news", adapter.Getlists().get(position - listview.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
		ProgressDialogTools.showProgressDialog(context);
		Querydada(0);
		return listview;
	}

	@Override
	public void onRefresh() {
		// The time is saved before the request, so it records the attempt even if the load then
		// fails.
		AppUtil.setRefreashTime(context, act);
		Querydada(0);
	}

	@Override
	public void onLoadMore() {
		Querydada(page);
	}

	/**
	 * 下载第 page 页，第 0 页替换列表，其后各页追加
	 */
	private void Querydada(final int page) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("act", act);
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
				ProgressDialogTools.closeProgressDialog();
				listview.stopRefresh();
				listview.stopLoadMore();
			}

			@Override
			public void onSuccess(String result) {
				List<News.DataInfo> lists = new Gson().fromJson(result, News.class).getInfo();
				if (page == 0) {
					adapter.ClearDatas();
					// After a reload with results, page becomes 1. An empty page 0 leaves an empty
					// list and shows the same toast as running out of pages.
					Registeraffairs_Fragment.this.page = 0;
				}
				if (lists != null && lists.size() != 0) {
					adapter.addAll(lists);
					Registeraffairs_Fragment.this.page++;
				} else {
					Toast.makeText(context, "没有更多数据啦", Toast.LENGTH_LONG).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
