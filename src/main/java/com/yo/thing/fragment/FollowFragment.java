/*
 * Shows a two-column grid of events from followed accounts: pull-to-refresh loads the newest page
 * and scrolling to the end loads older ones. getNewData and getOldData build a request and send it
 * through EventDao. Their callback records in isGetNew which kind of request answered, then passes
 * the JSON to onHttpSuccess and BindData. BindData turns each event into a map in the shared data
 * list, which SocialStreamAdapter reads through the parallel from and to arrays. A refresh
 * replaces the list, a load-more appends to it, and an empty refresh swaps the grid for an
 * invite-friends panel. initView, run once from getContentView, must come before any response,
 * since BindData and the failure path use the grid and footer it sets up.
 */
package com.yo.thing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.R;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.activity.UserInfoActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.bean.event.GetHotEventReqBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.utils.DateTimeUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.utils.UMengUtils;
import com.yo.thing.utils.UiTool;
import com.yo.thing.widget.A3GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowFragment extends BaseHttpFragment implements View.OnClickListener {
	protected static final String TAG = FollowFragment.class.getSimpleName();
	private SwipeRefreshLayout swipeRefreshLayout;
	private SocialStreamAdapter mAdapter;
	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_COMMENTER_CLICK = "commenter_click";
	private final String FROM_COMMENT_TIME = "comment_time";
	private final String FROM_COMMENT_CONTENT = "comment_content";
	private final String FROM_BODY_CLICK = "body_click";
	private final String FROM_EVENT_NAME = "event_name";
	private final String FROM_EVENT_ITEM_IMG = "event_item_image";
	private final String FROM_EVENT_CREATE_TIME = "event_create_time";
	private final String FROM_EVENT_CREATE_TIME_VIEW = "event_create_time_view";
	private final String FROM_USER_HEAD_CLICK = "user_head_click";
	private final String FROM_PIC_PANEL_SIZE = "pic_panel_size";
	private Button btnInviteFriend;
	private LinearLayout svInviteFriends;

	private int[] resId = { R.layout.item_follow };

	/**
	 * Paired by index with to: entry i is bound to view id to[i], so both arrays must keep the
	 * same length and order; iv_avatar appears twice, once for the head image and once for its
	 * click listener.
	 */
	private String[] from = { FROM_COMENTER_HEAD, FROM_USER_NAME,
			FROM_BODY_CLICK, FROM_EVENT_ITEM_IMG, FROM_EVENT_NAME,
			FROM_EVENT_CREATE_TIME_VIEW, FROM_USER_HEAD_CLICK,
			FROM_PIC_PANEL_SIZE };

	private int[] to = { R.id.iv_avatar, R.id.tv_user_name, R.id.background,
			R.id.iv_pic, R.id.tv_fans, R.id.tv_create_time, R.id.iv_avatar,
			R.id.pic_panel };
	private boolean isUpdate = true;
	private A3GridView mGridView;

	private String mTitleText;

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private int screenWidth = 0;
	private View contentView;
	private int pageSize = 10;
	/**
	 * Says whether the response being bound came from a refresh (true, replace data) or a
	 * load-more (false, append).
	 */
	boolean isGetNew = true;

	@Override
	public String getTitle(Context context) {
		return mTitleText;
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> info) {
		// Responses for any other request path are ignored.
		if ("/json/event/getMyFocusEvents.json".equals(requestUrl)) {
			EventSummaryListBean summaryBean = GsonUtils.jsonToBean(info.result,
					new EventSummaryListBean());
			BindData(summaryBean.events);
		}

	}

	@Override
	protected void onHttpFailure(HttpException error, String message) {
		// Clears both the refresh spinner and the load-more state so the user can try again.
		Toast.makeText(holderAct, "获取数据失败，请下拉刷新重试", Toast.LENGTH_SHORT).show();
		mGridView.setPullRefreshing(false);
		mGridView.onLoadComplete();
	}

	/** 回复到达时按它自己的请求(刷新或加载更多)设 isGetNew */
	private RequestCallBack<String> getCallBack(final boolean getNew) {
		return new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isGetNew = getNew;
				onHttpSuccess((String) getUserTag(), responseInfo);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				onHttpFailure(e, msg);
			}
		};
	}

	// 上拉加载部分开始
	private void getOldData() {
		if (data.size() == 0) {
			return;
		}
		// Pages backwards from one below the oldest loaded item's createdTime, e.g. 1000 gives
		// fromTime 999; with no items loaded there is no anchor, so the method returns early.
		long startTime = (Long) data.get(data.size() - 1).get("createdTime") - 1;
		GetHotEventReqBean req = new GetHotEventReqBean();
		req.firstFrom = 0;
		req.needCount = pageSize;
		req.fromTime = startTime;
		req.needNew = 0;
		isGetNew = false;
		try {
			EventDao.getForcusEvent(req, getCallBack(false));
		} catch (Exception e) {
			Log.e("getOldData failed", "getOldData failed", e);
		}
	}

	// 下拉刷新部分开始
	private void getNewData() {
		GetHotEventReqBean req = new GetHotEventReqBean();
		req.needCount = pageSize;
		req.firstFrom = 0;
		// fromTime -1 with needNew 1 asks for the newest page rather than a page relative to a
		// loaded item.
		req.fromTime = -1;
		req.needNew = 1;
		isGetNew = true;
		try {
			EventDao.getForcusEvent(req, getCallBack(true));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = UiTool.getScreenSize(holderAct).x;
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so views, listeners and the adapter are set up only once
		// even when the fragment's view is requested again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_follow, container,
					false);
			initView();
		}
		mGridView.setMinimumHeight(UiTool.getScreenSize(holderAct).y);
		return contentView;
	}

	private void initView() {
		mGridView = ((A3GridView) contentView.findViewById(R.id.gridview));
		btnInviteFriend = (Button) contentView
				.findViewById(R.id.btnInviteFriend);
		svInviteFriends = (LinearLayout) contentView
				.findViewById(R.id.svInviteFriends);

		btnInviteFriend.setOnClickListener(this);
		mGridView.setPullRefreshEnable(true);
		// Shows the refresh spinner straight away for the load that onResume starts.
		mGridView.setPullRefreshing(true);
		footerParent = LayoutInflater.from(holderAct).inflate(
				R.layout.listview_footer, null);
		footerParent.setVisibility(View.GONE);

		ProgressBar progressBar = (ProgressBar) footerParent
				.findViewById(R.id.app_comment_lv_footer);
		progressBar.setVisibility(View.VISIBLE);

		mGridView.setOnLoadMoreListener(new A3GridView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				getOldData();
			}
		});
		mGridView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mGridView.setPullRefreshing(true);
				getNewData();
			}
		});
		initAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the newest page on every resume, not only the first time.
		getNewData();
	}

	private void setupSwipRefresh() {
	}

	View footerParent;

	private void initAdapter() {
		// Both maps are keyed by the single item layout id so the adapter can find the key and
		// view-id arrays for that layout.
		final Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);

		final Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);
		int headImageWidth = 32;
		int headImageHeight = 16;
		mAdapter = new SocialStreamAdapter(holderAct, data, resId, fromMap,
				toMap, headImageWidth, headImageHeight);
		mAdapter.setViewBinder(new SocialStreamAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					Object textRepresentation) {
				boolean bReturn = false;
				// Returns true only when it has sized a pic_panel from a Point; every other view
				// gets false.
				if (view.getId() == R.id.pic_panel) {
					if (data != null && data instanceof Point) {
						Point size = (Point) data;
						//如果不加边距则是screenWidth
						int val = (UiTool.getScreenSize(getActivity()).x - UiTool.convertDpToPixel(12, getActivity())) / 2;
						// The panel is made square using the Point's x, which BindData sets to
						// half the screen width less the margin.
						view.getLayoutParams().width = view.getLayoutParams().height = size.x;
						bReturn = true;
					}
				}
				return bReturn;
			}
		});

		mGridView.setAdapter(mAdapter);
	}

	private void BindData(List<EventSummaryListBean.EventSummaryBean> list) {
		try {
			// A refresh discards everything loaded so far before binding the new page; if the list
			// is null, this leaves data empty without notifying the adapter.
			if (isGetNew) {
				data.clear();
				mGridView.setPullRefreshing(false);
			}
			if (list == null) {
				return;
			}

			if (list.size() <= 0) {
				// An empty load-more page means the end has been reached, while an empty refresh
				// means nothing is followed, so the invite panel replaces the grid.
				if (!isGetNew) {
					mGridView
							.onLoadCompleteNoMore(A3GridView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
					return;
				}
				Log.e("follow", "list size is 0");
				svInviteFriends.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				footerParent.setVisibility(View.GONE);

				return;
			}
			footerParent.setVisibility(View.VISIBLE);
			svInviteFriends.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			for (int i = 0; i < list.size(); i++) {
				EventSummaryListBean.EventSummaryBean bean = null;
				// On refresh the page is read backwards and each item is inserted at index 0, so
				// the final order matches the server's: for [A,B,C] the steps give [C], then
				// [B,C], then [A,B,C].
				if (isGetNew) {
					bean = list.get(list.size() - i - 1);
				} else {
					bean = list.get(i);
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemType", 0);
				map.put(FROM_USER_NAME, bean.userName);
				map.put(FROM_COMENTER_HEAD,
						OSSThumbUtils.getHeadThumb(bean.userHead));
				map.put(FROM_EVENT_ITEM_IMG,
						OSSThumbUtils.getHeadThumb(bean.bgUrl));
				map.put(FROM_EVENT_CREATE_TIME, bean.createdTime);
				map.put(FROM_EVENT_CREATE_TIME_VIEW,
						DateTimeUtils.dateDiffStr(bean.createdTime));
				map.put(FROM_EVENT_NAME, bean.name);
				// Kept as a raw value so getOldData can read the oldest item's time when paging.
				map.put("createdTime", bean.createdTime);// 上拉加载时使用

				// Two columns with 12dp of margin between them, e.g. a 1080px screen with 12dp as
				// 36px gives (1080-36)/2 = 522px per cell.
				int width = (screenWidth - UiTool.convertDpToPixel(12,
						holderAct)) / 2;
				map.put(FROM_PIC_PANEL_SIZE, new Point(width, width));

				// Each listener captures its own event, so a click opens the item that was tapped.
				final EventSummaryListBean.EventSummaryBean a_bean = bean;
				map.put(FROM_BODY_CLICK, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("eventId", a_bean.eventId);
						intent.setClass(holderAct, EventDetailActivity.class);
						startActivity(intent);

					}
				});
				map.put(FROM_USER_HEAD_CLICK, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("userId", a_bean.userId);
						intent.putExtra("userName", a_bean.userName);
						intent.setClass(holderAct, UserInfoActivity.class);
						startActivity(intent);

					}
				});
				if (isGetNew) {
					data.add(0, map);
				} else {
					data.add(map);
				}

			}

			if (!isGetNew) {
				// A short page means no more data: with pageSize 10, getting 7 items stops further
				// load-more calls.
				if (list.size() < pageSize) {
					mGridView
							.onLoadCompleteNoMore(A3GridView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
				} else {
					mGridView.onLoadComplete();
				}
			}

			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnInviteFriend:
			UMengUtils.share(getActivity(),"","","123","http://app.example/download.html",-2);
			break;
		default:
			break;
		}
	}
}
