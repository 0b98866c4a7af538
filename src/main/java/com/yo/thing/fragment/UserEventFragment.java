/*
 * Shows one user's events as a scrolling list inside a tabbed page whose scrolling is synced with
 * the page holder, and pages the events in from the server. GetMoreEvent and GetUserEvent build a
 * request from m_userId and the creation time stored in the last or first row. The reply reaches
 * onHttpSuccess, which passes the events to UpdataEventList. That method appends them as map rows
 * to the data list the adapter reads from. Scroll events go to the tab holder with this page's
 * index, and adjustScroll lines the list up under the holder's header.
 */
package com.yo.thing.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.EventManifest;
import com.yo.thing.R;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.bean.product.GetProductsResponseBean;
import com.yo.thing.bean.request.GetSummaryListByUIdBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.UiTool;
import com.yo.thing.widget.A3ListView;
import com.yo.thing.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEventFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{
	protected static final String TAG = WorksFragment.class.getSimpleName();
	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_BODY_CLICK = "body_click";
	private final String FROM_EVENT_ITEM_IMG = "event_item_image";
	private final String FROM_EVENT_NAME = "event_name";
	private final String FROM_USER_COUNT = "tv_user_count";
	private final String FROM_IMAGE_COUNT = "tv_image_count";
	private final String FROM_LIKE_COUNT = "tv_like_count";
	private View contentView;
	private A3ListView mListView;
	private SocialStreamAdapter mAdapter;
	private int[] resId = new int[] { R.layout.item_hot };
	/**
	 * Row-map keys, matched by index to the view ids in to: the first key fills iv_avatar, the
	 * second tv_user_name, and so on, so both arrays must keep the same length and order.
	 */
	private String from[] = new String[] { FROM_COMENTER_HEAD, FROM_USER_NAME,FROM_USER_COUNT,FROM_IMAGE_COUNT,FROM_LIKE_COUNT,
			FROM_BODY_CLICK, FROM_EVENT_ITEM_IMG,FROM_EVENT_NAME };
	private int to[] = new int[] { R.id.iv_avatar, R.id.tv_user_name,R.id.tv_user_count,R.id.tv_image_count,R.id.tv_like_count,
			R.id.background, R.id.iv_pic,R.id.tv_fans };
	/**
	 * Rows the adapter displays; it is cleared before the adapter is attached and afterwards only
	 * appended to, followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	

	/**
	 * Index passed to the scroll holder so it can tell which pager page the scroll came from.
	 */
	private int mCurrentPagerPos = 2;

	public UserEventFragment()
	{
	}

	@Override
	protected void onHttpSuccess(String requestUrl,
			ResponseInfo<String> responseInfo) {
		// Only the user-event summary reply is handled: a non-empty list is appended and ends the
		// load, an empty one ends it with the no-more toast, and a null list leaves the list view
		// untouched.
		if ("/json/event/getSummaryListByUId.json"
				.equals(requestUrl)) {
			EventSummaryListBean eventSummaryListBean = new EventSummaryListBean();
			eventSummaryListBean = GsonUtils.jsonToBean(
					responseInfo.result, eventSummaryListBean);
			List<EventSummaryListBean.EventSummaryBean> list = eventSummaryListBean.events;
			if (list != null && list.size() > 0) {
				UpdataEventList(list);
				mListView.onLoadComplete();
				
			}else if(list !=null && list.size() == 0)
			{
				mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_SHOW_TOAST);
			}
		}

	}

	@Override
	protected void onHttpFailure(HttpException error, String msg) {
		// A failed request ends the pending load just as a successful one does, then asks the user
		// to refresh.
		mListView.onLoadComplete();
		Toast.makeText(holderAct, "获取数据失败，请刷新重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_me, container, false);
		initView();
		return contentView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onScroll forwards every scroll of this list to the tab holder from here on.
		mListView.setOnScrollListener(this);
		Log.i("WorksFragment", "=====activity created");
		// Registered here and unregistered in onDestroy, so the receiver stays registered for the
		// fragment's lifetime.
		EventManifest.register(holderAct, mReceiver, EventManifest.LOGIN_NOTIFY);
		mListView.setPullRefreshing(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManifest.unregister(holderAct, mReceiver);
	}

	private void initView() {
		mListView = (A3ListView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mListView.setPullRefreshEnable(true);
		// The placeholder header takes list position 0, so data rows start at position 1;
		// adjustScroll relies on this.
		View placeHolderView = holderAct.getLayoutInflater().inflate(
				R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		// COMPLEX_UNIT_PX with value 1 yields exactly one pixel on any screen density.
		mListView
				.setDividerHeight((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, 1, getResources()
								.getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false);
		mListView.setCanLoadMore(true);
		// Reaching the end of the list calls GetMoreEvent, which asks for ten events from the last
		// row's creation time.
		mListView.setOnLoadMoreListener(new A3ListView.OnLoadMoreListener()
		{
			@Override
			public void loadMore() {
				UserEventFragment.this.GetMoreEvent();
				
			}
		});
		mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
			}
			
		});
		initAdapter();
	}

	public int GetDataCount() {
		return data.size();
	}

	/**
	 * idx is a list position as counted by getFirstVisiblePosition, header included. Only visible
	 * rows have a child view, so others are skipped. Example: first visible 3 and idx 5 give child
	 * 2.
	 */
	public void updateView(int idx, int perval) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		if (idx < first || idx > last) {
			return;
		}
		RoundProgressBar pv = (RoundProgressBar) mListView
				.getChildAt(idx - first)
				.findViewById(R.id.roundProgressBar);
		pv.setProgress(perval);

	};
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarding happens only when a scroll holder has been set.
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mCurrentPagerPos);
	}

	@SuppressLint("NewApi")
	@Override
	public void adjustScroll(int scrollHeight) {
		// While the placeholder header at position 0 is still showing, the first data row is
		// placed scrollHeight pixels from the top so this page lines up with the holder's header.
		if (mListView.getFirstVisiblePosition() < 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}
	}


	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("WorksFragment",
					"=====receive broadcast:" + intent.getAction());
			if (intent.getAction().equalsIgnoreCase(EventManifest.LOGIN_NOTIFY)) {
			}
		}
	};

	public void SetInitProduce(List<GetProductsResponseBean.Product> in_list) {

	}

	private void initAdapter() {
		Map<Integer, String[]> viewFrom = new HashMap<Integer,String[]>();
        // Only one row layout is used, so each map has a single entry keyed by that layout id.
        viewFrom.put(resId[0], from);
   
        Map<Integer, int[]> viewTo = new HashMap<Integer,int[]>();
        viewTo.put(resId[0], to);

        // The adapter gets this same data list, so later appends show up after
        // notifyDataSetChanged.
        mAdapter = new SocialStreamAdapter(holderAct, data, resId,viewFrom,viewTo,32,16);

        //清空以便后面采用这个做判断
        if(data.size()> 0)
        {
        	// GetMoreEvent and GetUserEvent use data.size() to choose between a first-page request
        	// and a time-based one, so the list must start empty.
        	data.clear();
        }
        mListView.setAdapter(mAdapter);
        mAdapter.setViewBinder(new SocialStreamAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data, Object textRepresentation) {

				// Sizes the event image to the screen width minus 8dp, at a 2:1 ratio. Example: a
				// 1080px screen at density 3 loses 24px, giving 1056 by 528.
				if (view.getId()==R.id.iv_pic)
				{
					//背景图片宽度取屏幕宽度
					int mScreenWidth =  (UiTool.getScreenSize(holderAct).x);
					//减去左右两边边界
					mScreenWidth-=UiTool.convertDpToPixel(8f, UserEventFragment.this.getActivity());
					//求得图片大小
					int mBackSize = mScreenWidth/2;
					view.getLayoutParams().width =mScreenWidth;
					view.getLayoutParams().height =mBackSize;

				}
				
				return false;
			}     	
        });
	}
	public void UpdataEventList(List<EventSummaryListBean.EventSummaryBean> list)
	{
		// Each event becomes one map row keyed by the from keys, with its counts stored as
		// strings.
		for (int i = 0; i < list.size(); i++) {
			final EventSummaryListBean.EventSummaryBean eventData = list.get(i);
			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put(FROM_USER_NAME, eventData.userName);
			item.put(FROM_COMENTER_HEAD,eventData.userHead);
			item.put(FROM_EVENT_ITEM_IMG,eventData.bgUrl);
			item.put(FROM_EVENT_NAME,eventData.name);
			item.put(FROM_USER_COUNT, ""+eventData.userCount);
			item.put(FROM_IMAGE_COUNT, ""+eventData.clipCount);
			item.put(FROM_LIKE_COUNT, ""+eventData.praiseCount);
			//在数据中保存创建时间
			String strCreatTime = Long.toString(eventData.createdTime);
			item.put("creattime", strCreatTime);
	
			View.OnClickListener listener = new View.OnClickListener() {
				// The event id is captured per row, so each click opens the detail screen for its
				// own event.
				String strEventId = eventData.eventId;
				@Override
				public void onClick(View v) {
				
					Intent intent=new Intent();
					intent.putExtra("eventId", strEventId);
					intent.setClass(holderAct, EventDetailActivity.class);
					startActivity(intent);
	
				}
			};

			item.put(FROM_BODY_CLICK, listener);
			data.add(item);
		}
		// Notified once, after the whole batch is appended.
		mAdapter.notifyDataSetChanged();
	}
	public void GetMoreEvent()
	{
		// Sends nothing until m_userId is set and non-empty.
		if(m_userId != null && !m_userId.isEmpty())
		{
			GetSummaryListByUIdBean param = new GetSummaryListByUIdBean();
			param.userId = m_userId;
			if(data.size()>0)
			{
				// Continues from the last row's creation time with needNew 0 and ten items. With
				// no rows it asks for the first ten, using fromTime -1 and needNew 1.
				String strCreatTime =(String) data.get(data.size()-1).get("creattime");
				long lCreatTime = Long.parseLong(strCreatTime);
				param.firstFrom = 0;
				param.fromTime = lCreatTime;
				param.needNew = 0;
				param.needCount = 10;
			}else{
				param.firstFrom = 0;
				param.fromTime = -1;
				param.needNew = 1;
				param.needCount = 10;
				
			}
			// Exceptions thrown while starting the request are only printed, and no load-complete
			// call follows them.
			try {
				EventDao.getSummaryListByUId(param, getCallBack());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void GetUserEvent()
	{
		if(m_userId != null && !m_userId.isEmpty())
		{
			GetSummaryListByUIdBean param = new GetSummaryListByUIdBean();
			param.userId = m_userId;
			if(data.size()>0)
			{
				// Starts from the first row's creation time with needNew 1 and needCount -1. With
				// no rows it falls back to the same first-page request as GetMoreEvent.
				String strCreatTime =(String) data.get(0).get("creattime");
				long lCreatTime = Long.parseLong(strCreatTime);
				param.firstFrom = 0;
				param.fromTime = lCreatTime;
				param.needNew = 1;
				param.needCount = -1;
			}else{
				param.firstFrom = 0;
				param.fromTime = -1;
				param.needNew = 1;
				param.needCount = 10;
				
			}
			try {
				EventDao.getSummaryListByUId(param, getCallBack());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    int progress = 0;
	/**
	 * Must be set by the owner before GetMoreEvent or GetUserEvent is called; while it is null or
	 * empty, both return without a request.
	 */
	public String m_userId;
	
}
