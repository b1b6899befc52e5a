/*
 * Swipe-to-delete variant of the news list that changes only how rows are created; storage and
 * bindView come from the parent. It inflates news_item_delete for every row and ignores
 * convertView.
 */
package com.lorletro.cn.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.model.News;

import java.util.List;

/**
 * 可删除的资讯列表：每行有前视图和滑开后露出的删除视图（SwipeListView）
 */
public class News_deleteAdapter extends NewsAdapter {

	public News_deleteAdapter(Context context, List<News.DataInfo> lists) {
		super(context, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次新建一行，滑开的行不会被复用到别的位置
		View view = LayoutInflater.from(context).inflate(R.layout.news_item_delete, parent, false);
		bindView(view, lists.get(position));
		return view;
	}
}
