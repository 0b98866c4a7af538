/*
 * Holds the load-more and pull-to-refresh state shared by A3ListView and A3GridView, and acts as
 * the view's scroll listener. Each scroll event is first passed to the added listeners, then
 * checked for whether the last data row is visible; when it is, the helper sets loading and calls
 * the owner's loadMore. The owning view clears loading and sets noMore when it is told a load has
 * ended. Refresh settings are stored here and pushed to the nearest SwipeRefreshLayout ancestor
 * whenever one changes and when the view attaches.
 */
package com.yo.thing.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A3ListView 和 A3GridView 共用: 下拉刷新交给外层的 SwipeRefreshLayout, 滑到底部时加载更多,
 * 滑动监听可以有多个
 */
abstract class PullLoadHelper implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private final AbsListView mList;
    private final List<AbsListView.OnScrollListener> mScrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    /**
     * The last reported scroll state. onScroll uses it to tell user scrolling apart from scroll
     * callbacks made while the list is idle.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    /**
     * These three flags are written by the owning view. While canLoadMore is false, loading is
     * true or noMore is true, checkLoadMore does nothing.
     */
    boolean canLoadMore = true;
    boolean loading;
    boolean noMore;

    private boolean mPullRefreshEnable = true;
    private boolean mPullRefreshing;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    PullLoadHelper(AbsListView list) {
        mList = list;
    }

    /** 开始加载更多; 没有监听时返回 false */
    abstract boolean loadMore();

    void addOnScrollListener(AbsListView.OnScrollListener l) {
        if (l != null && !mScrollListeners.contains(l)) {
            mScrollListeners.add(l);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // Iterating a copy lets a listener add listeners during its callback without changing the
        // list being iterated.
        for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(mScrollListeners)) {
            l.onScrollStateChanged(view, scrollState);
        }
        // Checking on idle catches a fling that comes to rest at the bottom.
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(mScrollListeners)) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // onScroll also fires while idle, for example after the data changes. Those calls are
        // skipped, so loading starts only from scrolling.
        if (mScrollState != SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /** 用户滑到最后一条数据(不算 ListView 的头尾)时加载更多 */
    private void checkLoadMore() {
        if (!canLoadMore || loading || noMore) {
            return;
        }
        int headers = 0;
        int footers = 0;
        if (mList instanceof ListView) {
            headers = ((ListView) mList).getHeaderViewsCount();
            footers = ((ListView) mList).getFooterViewsCount();
        }
        // For example, a ListView with no headers, one footer and 20 data rows has count 21, so
        // lastData is 19 and the load starts once row 19 is visible. With no data rows, lastData
        // is -1, which is below headers, so nothing loads.
        int lastData = mList.getCount() - footers - 1;
        if (lastData >= headers && mList.getLastVisiblePosition() >= lastData) {
            // loading is set before the call, so a listener that reports completion synchronously
            // clears it and is not overwritten afterwards.
            loading = true;
            if (!loadMore()) {
                loading = false;
            }
        }
    }

    void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        applyRefresh();
    }

    void setPullRefreshing(boolean refreshing) {
        mPullRefreshing = refreshing;
        applyRefresh();
    }

    void setOnPullRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        mRefreshListener = l;
        applyRefresh();
    }

    @Override
    public void onRefresh() {
        // Recording the state keeps the spinner on if the settings are applied again. It stays on
        // until setPullRefreshing(false) is called.
        mPullRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** 把设置交给父布局链上的 SwipeRefreshLayout; 没有时什么都不做(挂到窗口时再试) */
    void applyRefresh() {
        ViewParent p = mList.getParent();
        while (p != null && !(p instanceof SwipeRefreshLayout)) {
            p = p.getParent();
        }
        if (p == null) {
            return;
        }
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) p;
        refreshLayout.setEnabled(mPullRefreshEnable);
        // This helper becomes the layout's refresh listener, replacing any listener set on it
        // elsewhere.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(mPullRefreshing);
    }
}
