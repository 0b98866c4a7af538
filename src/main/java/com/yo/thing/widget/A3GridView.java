/*
 * Adds load-more detection to a GridView by routing its scroll events through a PullLoadHelper,
 * which calls OnLoadMoreListener once the last item becomes visible. After each load the caller
 * reports the result with onLoadComplete or onLoadCompleteNoMore, and that clears the helper's
 * loading flag. Pull-to-refresh settings are stored in the same helper, which pushes them to the
 * nearest SwipeRefreshLayout ancestor.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A3ListView 的 GridView 版: 上拉加载更多(GridView 没有底部 View), 下拉刷新由包着它的 SwipeRefreshLayout 完成
 */
public class A3GridView extends GridView {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /** 没有更多数据时的处理方式(GridView 没有底部 View) */
    public static enum NoMoreHandler {
        NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private PullLoadHelper mHelper;

    public A3GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning false when no listener is set makes the helper clear its loading flag, so a
        // listener set later still fires on the next scroll.
        mHelper = new PullLoadHelper(this) {
            @Override
            boolean loadMore() {
                if (mOnLoadMoreListener == null) {
                    return false;
                }
                mOnLoadMoreListener.loadMore();
                return true;
            }
        };
        // The helper is the grid's only scroll listener, and it is the sole path to load-more
        // detection; a later setOnScrollListener call on this grid replaces it.
        super.setOnScrollListener(mHelper);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    /** 这次加载完成, 还可以再加载 */
    public void onLoadComplete() {
        mHelper.loading = false;
        mHelper.noMore = false;
    }

    /** 这次加载完成, 没有更多了 */
    public void onLoadCompleteNoMore(NoMoreHandler handler) {
        mHelper.loading = false;
        mHelper.noMore = true;
    }

    public void setPullRefreshEnable(boolean enable) {
        mHelper.setPullRefreshEnable(enable);
    }

    public void setPullRefreshing(boolean refreshing) {
        mHelper.setPullRefreshing(refreshing);
    }

    public void setOnPullRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        mHelper.setOnPullRefreshListener(l);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refresh settings are applied again here because the SwipeRefreshLayout ancestor can only
        // be found once the view sits in the hierarchy.
        mHelper.applyRefresh();
    }
}
