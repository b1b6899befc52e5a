/*
 * Stand-in for the SwipeListView library's listener, which no registry serves: the two row
 * callbacks the app overrides, with ListView positions (header rows included).
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}
}
