/*
 * Stand-in for the SwipeListView library, which no registry serves. Written from the app's calls.
 * Each data row is a ViewGroup whose first child is the back view and whose last child is the
 * front view laid over it. Swiping a row to the left slides its front view aside and shows the
 * back view; swiping right, or closeAnimate(position), closes it. A tap calls onClickBackView on
 * the shown back view and onClickFrontView elsewhere, with ListView positions (headers included).
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	private int openPosition = INVALID_POSITION;
	private float downX, downY, upX;
	private final int touchSlop;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void closeAnimate(int position) {
		View front = part(position, true);
		if (front != null) {
			front.animate().translationX(0);
		}
		if (position == openPosition) {
			openPosition = INVALID_POSITION;
		}
	}

	private void openAnimate(int position) {
		if (openPosition != INVALID_POSITION) {
			closeAnimate(openPosition);
		}
		View front = part(position, true);
		View back = part(position, false);
		if (front != null) {
			front.animate().translationX(-back.getWidth());
			openPosition = position;
		}
	}

	/* 行的前视图（最后一个子视图）或后视图（第一个子视图） */
	private View part(int position, boolean front) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (position < getHeaderViewsCount() || !(row instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) row;
		return group.getChildAt(front ? group.getChildCount() - 1 : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			upX = ev.getX();
			float dx = upX - downX;
			int position = pointToPosition((int) downX, (int) downY);
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& part(position, true) != null) {
				if (dx < 0) {
					openAnimate(position);
				} else {
					closeAnimate(position);
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position < getHeaderViewsCount()) {
			return super.performItemClick(view, position, id);
		}
		View back = part(position, false);
		if (position == openPosition && back != null && upX >= view.getWidth() - back.getWidth()) {
			listener.onClickBackView(position);
		} else if (position == openPosition) {
			closeAnimate(position);
		} else {
			listener.onClickFrontView(position);
		}
		return true;
	}
}
