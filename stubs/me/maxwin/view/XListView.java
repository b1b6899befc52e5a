/*
 * Stand-in for the XListView library (pull-to-refresh ListView), which no registry serves.
 * Written from the app's calls: a ListView whose row 0 is a refresh header and whose last row is
 * a "load more" footer. Pulling the list down at its top and letting go calls onRefresh();
 * pulling it up at its bottom, or tapping the footer, calls onLoadMore().
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 60;

	private final LinearLayout header;
	private final TextView headerHint;
	private final TextView headerTime;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean refreshEnable, loadEnable, refreshing, loading;
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerTime = new TextView(context);
		header.addView(headerHint);
		header.addView(headerTime);
		showHeader(null);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setText(enable ? "查看更多" : "");
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	/* 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText(time == null || time.length() == 0 ? "" : "上次更新：" + time);
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(null);
	}

	public void stopLoadMore() {
		loading = false;
		if (loadEnable) {
			footer.setText("查看更多");
		}
	}

	private void showHeader(String hint) {
		headerHint.setText(hint);
		headerHint.setVisibility(hint == null ? GONE : VISIBLE);
		headerTime.setVisibility(hint == null ? GONE : VISIBLE);
	}

	private void startLoadMore() {
		if (loadEnable && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshEnable && !refreshing && atTop() && ev.getY() - downY > PULL_DISTANCE) {
				showHeader("松开刷新数据");
			}
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (refreshEnable && !refreshing && atTop() && dy > PULL_DISTANCE && listener != null) {
				refreshing = true;
				showHeader("正在刷新...");
				listener.onRefresh();
			} else if (atBottom() && -dy > PULL_DISTANCE) {
				startLoadMore();
			} else if (!refreshing) {
				showHeader(null);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		return getLastVisiblePosition() == getCount() - 1;
	}
}
