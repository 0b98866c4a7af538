/*
 * Adds load-more to a ListView through a shared PullLoadHelper, and shows a progress view in its
 * own footer row while a load runs. The helper fires OnLoadMoreListener when the last data row
 * becomes visible. The caller then ends the load with onLoadComplete, onLoadCompleteNoMore or
 * setCanLoadMore(false), each of which hides the progress view and clears the loading flag. Extra
 * scroll listeners are added to the helper instead of replacing it. Refresh settings go to the
 * nearest SwipeRefreshLayout ancestor.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.yo.thing.R;

/**
 * 带上拉加载更多(底部 listview_footer)的 ListView; 下拉刷新由包着它的 SwipeRefreshLayout 完成
 */
public class A3ListView extends ListView {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /** 没有更多数据时的处理方式 */
    public static enum NoMoreHandler {
        NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW, NO_MORE_LOAD_SHOW_TOAST
    }

    private View mFooterView;
    private View mFooterProgress;
    private OnLoadMoreListener mOnLoadMoreListener;
    private PullLoadHelper mHelper;

    public A3ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new PullLoadHelper(this) {
            @Override
            boolean loadMore() {
                if (mOnLoadMoreListener == null) {
                    return false;
                }
                // The progress view is shown before the listener runs. It stays visible until one
                // of the completion methods hides it.
                mFooterProgress.setVisibility(View.VISIBLE);
                mOnLoadMoreListener.loadMore();
                return true;
            }
        };
        super.setOnScrollListener(mHelper);
        // The footer is inflated with this list as parent only to get layout params. It is then
        // added as a non-selectable footer row. Because it counts in getFooterViewsCount, the
        // helper skips it when finding the last data row.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
        mFooterProgress = mFooterView.findViewById(R.id.app_comment_lv_footer);
        mFooterProgress.setVisibility(View.GONE);
        addFooterView(mFooterView, null, false);
    }

    /** 加一个滑动监听; 加载更多的检测照常进行 */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Calls made before the helper exists are ignored. Later calls add the listener beside the
        // helper rather than replacing it, and null or repeated listeners are skipped.
        if (mHelper != null) {
            mHelper.addOnScrollListener(l);
        }
    }

    /** 去掉自带的加载更多底部 */
    public void removeFooterView() {
        removeFooterView(mFooterView);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mHelper.canLoadMore = canLoadMore;
        // Turning load-more off also drops a load in progress and hides the progress view. Turning
        // it back on leaves noMore as it was.
        if (!canLoadMore) {
            mHelper.loading = false;
            mFooterProgress.setVisibility(View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    /** 这次加载完成, 还可以再加载 */
    public void onLoadComplete() {
        mHelper.loading = false;
        mHelper.noMore = false;
        mFooterProgress.setVisibility(View.GONE);
    }

    /** 这次加载完成, 没有更多了 */
    public void onLoadCompleteNoMore(NoMoreHandler handler) {
        // The toast shows only when this call ends a load that scrolling started, so marking "no
        // more" in advance stays silent. Any other handler value only hides the progress view.
        boolean wasLoading = mHelper.loading;
        mHelper.loading = false;
        mHelper.noMore = true;
        mFooterProgress.setVisibility(View.GONE);
        if (handler == NoMoreHandler.NO_MORE_LOAD_SHOW_TOAST && wasLoading) {
            Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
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
        mHelper.applyRefresh();
    }
}
