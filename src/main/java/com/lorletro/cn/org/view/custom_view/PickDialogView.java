/*
 * Single-choice list dialog. The constructor keeps the title and listener, onCreate inflates the
 * layout and finds the list, and initListViewData fills the list from maps keyed "id" and "name".
 * The list view exists only after onCreate, which the platform runs on the first show, so
 * initListViewData must be called after show.
 */
package com.lorletro.cn.org.view.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorletro.cn.org.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 带标题的单选对话框：列出每项的 name，点选后回调 onSure(id, name) 并关闭
 */
public class PickDialogView extends Dialog {

	private String title;
	private PickDialogListener listener;
	private ListView listview;

	public PickDialogView(Context context, String title, PickDialogListener listener) {
		super(context, R.style.PickView_dialog);
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickdialogview_layout);
		((TextView) findViewById(R.id.blend_dialog_title)).setText(title);
		listview = (ListView) findViewById(R.id.listview);
	}

	public void initListViewData(final ArrayList<Map<String, String>> list) {
		listview.setAdapter(new SimpleAdapter(getContext(), list, R.layout.listview_singleselect_item,
				new String[] { "name" }, new int[] { R.id.choice }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback, so the listener can open another
				// dialog. The map at the tapped position supplies both values.
				dismiss();
				listener.onSure(list.get(position).get("id"), list.get(position).get("name"));
			}
		});
	}
}
