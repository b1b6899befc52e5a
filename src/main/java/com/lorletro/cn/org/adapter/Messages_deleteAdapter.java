/*
 * Binds Message rows to a list view, showing each message's count and date in the
 * message_list_item layout and reusing recycled row views.
 */
package com.lorletro.cn.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器，lists 为 null 时显示空列表
 */
public class Messages_deleteAdapter extends BaseAdapter {

	private Context context;
	private List<Message> lists = new ArrayList<Message>();

	public Messages_deleteAdapter(Context context, List<Message> lists) {
		this.context = context;
		setDatas(lists);
	}

	public void setDatas(List<Message> lists) {
		// The adapter keeps the caller's list itself rather than a copy, so later changes to that
		// list appear after notifyDataSetChanged. A null list becomes an empty one, so getCount
		// returns 0.
		this.lists = lists == null ? new ArrayList<Message>() : lists;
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
		// The row position doubles as the id, so ids do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
		}
		Message message = lists.get(position);
		((TextView) convertView.findViewById(R.id.tv_count)).setText(message.getCount());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(message.getDate());
		return convertView;
	}
}
