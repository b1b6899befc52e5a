/*
 * Holds news items in its own list and binds each one to a news_item row: the title text, plus a
 * thumbnail loaded asynchronously by the shared image loader. Screens append pages with addAll,
 * reset with ClearDatas, and read items back through Getlists when a row is clicked. Subclasses
 * change the row layout but keep bindView.
 */
package com.lorletro.cn.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.model.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表适配器，lists 为 null 时显示空列表
 */
public class NewsAdapter extends BaseAdapter {

	protected Context context;
	protected List<News.DataInfo> lists = new ArrayList<News.DataInfo>();

	public NewsAdapter(Context context, List<News.DataInfo> lists) {
		this.context = context;
		setDatas(lists);
	}

	public void setDatas(List<News.DataInfo> lists) {
		// Items are copied into a fresh list, so ClearDatas and RemoveData never touch the
		// caller's list. A null argument adds nothing.
		this.lists = new ArrayList<News.DataInfo>();
		addAll(lists);
	}

	public void addAll(List<News.DataInfo> lists) {
		if (lists != null) {
			this.lists.addAll(lists);
		}
	}

	public void ClearDatas() {
		lists.clear();
	}

	public List<News.DataInfo> Getlists() {
		// Returns the live internal list. Positions from a list view with headers must have the
		// header count subtracted before indexing into it.
		return lists;
	}

	public void RemoveData(int position) {
		lists.remove(position);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
		}
		bindView(convertView, lists.get(position));
		return convertView;
	}

	protected void bindView(View view, News.DataInfo news) {
		((TextView) view.findViewById(R.id.tv_title)).setText(news.getTitle());
		ImageLoader.getInstance().displayImage(news.getThumb(), (ImageView) view.findViewById(R.id.iv_image));
	}
}
