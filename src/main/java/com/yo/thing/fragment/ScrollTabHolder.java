/*
 * Contract for receiving list scroll events tagged with a page position, and scroll-height
 * adjustments.
 */
package com.yo.thing.fragment;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

	public void adjustScroll(int scrollHeight);
}
