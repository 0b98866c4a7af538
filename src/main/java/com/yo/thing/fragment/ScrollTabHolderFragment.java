/*
 * Base for the tabs of a scrolling page: each tab is itself a ScrollTabHolder and keeps an outer
 * holder, handed in by setScrollTabHolder, for subclasses to notify.
 */
package com.yo.thing.fragment;

import android.widget.AbsListView;

import com.yo.thing.base.BaseHttpFragment;

/**
 * 个人主页各标签页的基类: 滑动时通知 ScrollTabHolder(外层随之移动头部)
 */
public abstract class ScrollTabHolderFragment extends BaseHttpFragment implements ScrollTabHolder {

    /**
     * Null until setScrollTabHolder runs.
     */
    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition) {
        // 标签页自己不处理
    }
}
