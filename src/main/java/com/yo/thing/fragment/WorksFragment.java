/*
 * Shows a user's products (videos) as a paged list in an A3ListView, one map of display values and
 * click listeners per row, bound to views by SocialStreamAdapter and a custom ViewBinder. Product
 * pages arrive in onHttpSuccess, are merged into productList by SetInitProduce, and
 * buildDataMapList rebuilds data from it. Once the first non-empty page arrives, an
 * ExecuteTaskThread polls every 5 seconds through GetUnFinishProduceProgress, which sends one
 * batch progress request and blocks on m_Lock until onHttpSuccess or onHttpFailure clears
 * m_bGetProgressStart and notifies. Tapping a row plays its video inline on one shared
 * MediaPlayer, while UpdateSeekBarThread posts seek bar updates to the main handler and
 * VideoSurfaceView saves or resumes the position as surfaces come and go.
 */
package com.yo.thing.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.EventManifest;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.activity.FullScreenVideoActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.bean.clip.ClipDetailBean;
import com.yo.thing.bean.product.GetProductsRequestBean;
import com.yo.thing.bean.product.GetProductsResponseBean;
import com.yo.thing.bean.product.GetProgressRequestBean;
import com.yo.thing.bean.product.GetProgressResponseBean;
import com.yo.thing.dao.ProductDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.DateTimeUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.utils.UiTool;
import com.yo.thing.widget.A3ListView;
import com.yo.thing.widget.RoundProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to scrolling for two reasons: to stop inline playback once the playing row leaves the
 * screen, and to pass each scroll on to mScrollTabHolder together with mCurrentPagerPos.
 */
public class WorksFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener {// ListView的头部一样，区别在于子项的对象不同
	protected static final String TAG = WorksFragment.class.getSimpleName();
	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_PIC_PLAY_CLICK = "pic_play_click";// 播放按钮图片;
	private final String FROM_PROGRESS_PLAY_CLICK = "progress_play_click";
	private final String FROM_PIC_PLAY_VISIBLE = "pic_play_visible";
	private final String FROM_ROUND_PROGRESS_BAR = "round_progressbar";
	private final String FROM_IMG_URL = "img_url";
	private final String FROM_DATA_TIME = "datatime";
	private final String FROM_TITLE = "title";
	private final String FROM_BODY_CLICK = "head_clkick";
	private final String VIDEO_PLAY_VIEW = "VIDEO_PLAY_VIEW";
	private final String PANEL_VIDEO_AREA = "PANEL_VIDEO_AREA";
	private final String PANEL_VIDEO_PIC_AREA = "PANEL_VIDEO_PIC_AREA";
	private final String PANEL_VIDEO_PLAY_BTN = "PANEL_VIDEO_PLAY_BTN";
	private final String PANEL_VIDEO_CONTORL_AREA = "PANEL_VIDEO_CONTROL_AREA";
	private final String PANEL_VIDEO_LOADING_PROGRESS = "PANEL_VIDEO_LOADING_PROGRESS";

	/**
	 * One player is shared by every row; playVideoItem creates it lazily and onDestroy releases
	 * it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, read from getCurrentPosition; 0 means start from the
	 * beginning, and it also keeps surfaceCreated from restarting playback.
	 */
	private int postSize = 0;
	private int screenWidth;
	private boolean isCurrentPlaying = false;// 当前是否正在播放
	/**
	 * Index into data of the row playing inline, or -1 when no row is; buildDataMapList reads it
	 * to decide which row shows the control panel.
	 */
	private int mCurrentOperatorVideoItem = -1;// 当前点击播放的列表位置;
	private SocialStreamAdapter mAdapter;

	private A3ListView mListView;
	private int[] resId = new int[] { R.layout.item_my_event };
	private View contentView;
	public String m_userID;
	/**
	 * Set just before a batch progress request and cleared by the success or failure callback; the
	 * polling thread waits on m_Lock for as long as it stays true.
	 */
	public boolean m_bGetProgressStart = false;

	private String FROM_DETAIL="from_detail";
	/**
	 * The adapter pairs from[i] with to[i], so both arrays must keep the same order and length.
	 * Several keys share a view: FROM_DETAIL and FROM_IMG_URL both go to R.id.iv_pic, and
	 * FROM_BODY_CLICK and PANEL_VIDEO_PLAY_BTN both go to R.id.btn_play. Keys not listed here,
	 * such as orderId, creattime, needProgress and video_url, are kept in each map for this
	 * class's own lookups.
	 */
	private String[] from = new String[] { FROM_DETAIL, FROM_TITLE, FROM_DATA_TIME,
			FROM_IMG_URL, FROM_PIC_PLAY_VISIBLE, FROM_ROUND_PROGRESS_BAR,
			FROM_PIC_PLAY_CLICK, FROM_BODY_CLICK, VIDEO_PLAY_VIEW,
			PANEL_VIDEO_PIC_AREA, PANEL_VIDEO_CONTORL_AREA, PANEL_VIDEO_PLAY_BTN,
			PANEL_VIDEO_LOADING_PROGRESS };
	private int[] to = new int[] { R.id.iv_pic, R.id.tv_fans, R.id.tv_datetime,
			R.id.iv_pic, R.id.iv_pic_play, R.id.roundProgressBar,
			R.id.right_user_panel, R.id.btn_play, R.id.video_play_view,
			R.id.pic_panel, R.id.panel_video_control, R.id.btn_play,
			R.id.video_loading_progress
	};

	/**
	 * Created in initView; the polling thread waits on it, and the HTTP callbacks notify it.
	 */
	public Object m_Lock;

	/**
	 * ListView的头部数据都是一样，不同是加载的子项数据，这里就固定数据了
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	int progress = 0;
	/**
	 * Passed unchanged to mScrollTabHolder.onScroll; this class only ever sets it at declaration.
	 */
	private int mCurrentPagerPos = 0;

	/**
	 * Sent as needCount when loading more; a filtered page shorter than this ends paging.
	 */
	private int pageSize = 10;

	/**
	 * Products behind the rows in data; buildDataMapList rebuilds the rows from it, and
	 * UpdadaProgress updates its progress and status fields in place.
	 */
	private List<GetProductsResponseBean.Product> productList = new ArrayList<GetProductsResponseBean.Product>();

	/**
	 * Branches on the request path. A product page is filtered, decides whether more pages may
	 * follow, and rebuilds the rows. A batch progress reply updates the rows and releases the
	 * waiting polling thread.
	 */
	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
		if ("/json/product/getList.json".equals(requestUrl)) {
			GetProductsResponseBean produceBean = GsonUtils
					.jsonToBean(responseInfo.result, new GetProductsResponseBean());

			List<GetProductsResponseBean.Product> list = produceBean.products;

			if (list != null) {
				// Drops products that belong to another user and are below 100 progress. After
				// each removal i steps back, so the element that moved into slot i is still
				// checked; e.g. for [a(other,50), b(own,20)], a is removed at i=0, i goes to -1
				// and then 0, and b is checked and kept.
				for (int i = 0; i < list.size(); i++) {
					GetProductsResponseBean.Product p = list.get(i);
					if (!p.userId.equals(UserDao.UserId)
							&& p.progress < 100) {

						list.remove(p);
						i--;
					}

				}
			}

			// A full page of pageSize or more items keeps load-more on; a shorter page or a null
			// list marks the end without a footer.
			if (list != null && list.size() >= pageSize) {
				mListView.onLoadComplete();
			} else if (mListView != null) {
				mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
			}

			if (list != null && list.size() > 0) {
				SetInitProduce(list);// 最新的clip，设置服务器返回的product和初始显示的data

				// Starts the polling thread only once. It runs while m_taskThread still points to
				// it, so clearing the field stops it.
				if (m_taskThread == null) {
					m_taskThread = new ExecuteTaskThread();
					m_taskThread.setPriority(Thread.MIN_PRIORITY);
					m_taskThread.start();
				}

			}

		} else if ("/json/product/progress/getBatch.json".equals(requestUrl)) {
			GetProgressResponseBean progressBean = GsonUtils
					.jsonToBean(responseInfo.result, new GetProgressResponseBean());
			List<GetProgressResponseBean.list> list = progressBean.list;
			UpdadaProgress(list);
			// The flag is cleared before notify because the wait loop in
			// GetUnFinishProduceProgress checks it again; a notify with the flag still true would
			// send it back to waiting.
			m_bGetProgressStart = false;
			synchronized (m_Lock) {
				m_Lock.notify();
			}
		}
	}
	
	/**
	 * For each progress entry and each row, first copies progress and status into any product in
	 * productList with the same orderId. Then, if the row's own orderId matches, it switches the
	 * row to the finished look or to the new percentage. One notifyDataSetChanged at the end
	 * redraws everything; an empty batch or empty data changes nothing.
	 */
	public void UpdadaProgress(List<GetProgressResponseBean.list> in_list)
	{
		if (in_list.size() != 0 && data.size()>0) {	
			

			for (int n = 0; n < in_list.size(); n++) {
				GetProgressResponseBean.list progressProduce = in_list.get(n);

				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> map = (HashMap<String, Object>) data
							.get(i);
					String orderId = (String) map.get("orderId");
					
					for (GetProductsResponseBean.Product product : productList) {
						if(product.orderId!=null)
						{
							
							if(product.orderId.equals(progressProduce.orderId))
							{
								product.progress=progressProduce.progress;
								product.status=progressProduce.status;
							}
						}
					}

					if (orderId.equals(progressProduce.orderId)) {
						// A row counts as finished only when status is 3 and progress is 100
						// together. The 200 is a marker that the ViewBinder reads to hide the
						// RoundProgressBar, and needProgress "0" leaves the row out of the next
						// poll.
						if (progressProduce.status == 3L && progressProduce.progress==100L) {// 表示完成
							map.put(FROM_PIC_PLAY_VISIBLE, true);
							map.put(FROM_PROGRESS_PLAY_CLICK, true);
							map.put(FROM_ROUND_PROGRESS_BAR, 200);
							map.put("needProgress", "0");
						} else {
							// A progress of 0 is raised to 1 so the ring shows a little fill; e.g.
							// 0 becomes 1 and 37 stays 37.
							if (progressProduce.progress == 0) {
								progressProduce.progress = 1;// 保证有个1%的进度显示
							}
							map.put(FROM_PIC_PLAY_VISIBLE, false);
							map.put(FROM_ROUND_PROGRESS_BAR,
									progressProduce.progress);
						}

						// Clip没有，已被删除，等其它点击事件
						if (progressProduce.clipId != null
								&& !progressProduce.clipId.equals("")) {
							// Only entries with a non-empty clipId get this click. It opens
							// ClipDetailActivity and passes the entry's orderId under both the
							// clipId and orderId extras.
							map.put(FROM_BODY_CLICK, new View.OnClickListener() {
								public String clipId = progressProduce.orderId;

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();

									intent.putExtra("clipId", clipId);
									intent.setClass(holderAct,
											ClipDetailActivity.class);
									intent.putExtra("orderId", clipId);
									startActivity(intent);
								}
							});
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Any failure releases a progress poll that is in flight, then stops further paging; the
	 * failed request is not retried here.
	 */
	@Override
	protected void onHttpFailure(HttpException error, String msg) {
		if (m_bGetProgressStart) {
			m_bGetProgressStart = false;
			synchronized (m_Lock) {
				m_Lock.notify();
			}
		}

		mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run right after inflating, because the next line already uses mListView.
		// The list then starts out marked as having nothing more to load, in SHOW_TOAST mode.
		contentView = inflater.inflate(R.layout.fragment_me, container, false);
		initView();
		mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_SHOW_TOAST);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView.setOnScrollListener(this);
		// Registered with holderAct; onDestroy unregisters the same receiver with the same
		// context.
		EventManifest.register(holderAct, mReceiver, EventManifest.LOGIN_NOTIFY);
		mListView.setPullRefreshing(false);
	}

	private void initView() {
		// m_Lock has to exist before the polling thread can start, and that thread only starts
		// after a product page arrives.
		m_Lock = new Object();
		screenWidth = UiTool.getScreenSize(getActivity()).x;
		mListView = (A3ListView) contentView
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// The placeholder header takes list position 0, so list positions run one ahead of indexes
		// in data; playVideoItem and adjustScroll allow for that offset.
		View placeHolderView = holderAct.getLayoutInflater().inflate(
				R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);

		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the divider is 1 px
		// on every density.
		mListView
				.setDividerHeight((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, 1, getResources()
								.getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false);
		// Load-more calls GetMoreProduce, which asks for the page older than the last row shown.
		mListView.setCanLoadMore(true);
		mListView.onLoadComplete();

		mListView
				.setOnLoadMoreListener(new A3ListView.OnLoadMoreListener() {

					@Override
					public void loadMore() {
						GetMoreProduce();
					}

				});

		mListView
				.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
					}
				});

		initAdapter();

	}

	/**
	 * Registers the single row layout with its from and to arrays. The ViewBinder returns true for
	 * the views whose visibility, size or surface it sets itself.
	 */
	private void initAdapter() {

		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);

		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);

		mAdapter = new SocialStreamAdapter(holderAct, data, resId,
				fromMap, toMap, 32, 16);

		mAdapter.setViewBinder(new SocialStreamAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					Object textRepresentation) {
				boolean bind = false;
				// For iv_pic, visibility is forced on and bind stays false.
				if (view.getId() == R.id.iv_pic) {
					view.setVisibility(View.VISIBLE);
				} else if (view.getId() == R.id.btn_play
						&& data instanceof Boolean) {
					Boolean flag = (Boolean) data;
					view.setVisibility(flag ? View.VISIBLE : View.GONE);
					bind = true;

				}

				else if (view.getId() == R.id.iv_pic_play
						&& data instanceof Boolean) {
					Boolean flag = (Boolean) data;
					view.setVisibility(flag ? View.VISIBLE : View.GONE);
					bind = true;
				}

				else if (view.getId() == R.id.panel_video_control
						&& data instanceof Boolean) {
					Boolean flag = (Boolean) data;
					view.setVisibility(flag ? View.VISIBLE : View.GONE);
					bind = true;
				}

				else if (view.getId() == R.id.pic_panel) {
					bind = true;
					// Gives the picture panel a 16:9 height from the screen width; e.g. 1080 px
					// wide gives 1080*9/16 = 607 px after integer division.
					view.getLayoutParams().height = screenWidth * 9 / 16;

				} else if (view instanceof SurfaceView
						&& data instanceof Integer) {
					// Integer data on a SurfaceView is taken as the row index for its
					// VideoSurfaceView callback.
					SurfaceView video_play_view = (SurfaceView) view;
					video_play_view.getHolder().setType(
							SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					video_play_view.getHolder().setKeepScreenOn(true);
					video_play_view.getHolder().addCallback(
							new VideoSurfaceView((Integer) data));
					bind = true;

				} else if (view instanceof RoundProgressBar
						&& data instanceof Integer) {
					// 200 is the finished marker set by buildDataMapList and UpdadaProgress; the
					// bar is hidden but still receives the value.
					if ((Integer) data == 200)
						view.setVisibility(View.INVISIBLE);
					else
						view.setVisibility(View.VISIBLE);

					((RoundProgressBar) view).setProgress((Integer) data);
					bind = true;
				}
				return bind;
			}
		});
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 更新View进度条
	 * 
	 * @param index
	 * @param progress
	 */
	public void updateView(int index, int progress) {
		// Only visible rows have child views, and the child index is index minus the first visible
		// position; e.g. index 7 with positions 5 to 9 on screen uses child 2. Rows off screen are
		// skipped.
		int visibleFirstPosi = mListView.getFirstVisiblePosition();
		int visibleLastPosi = mListView.getLastVisiblePosition();

		if (index >= visibleFirstPosi && index <= visibleLastPosi) {
			View view = mListView.getChildAt(index - visibleFirstPosi);
			RoundProgressBar progressBar = (RoundProgressBar) view
					.findViewById(R.id.roundProgressBar); // 找到需要更新的控件
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when a drag or fling starts and a row is playing. If that row lies outside the
		// visible range, playback stops, the rows are rebuilt so no row shows the control panel,
		// and the saved position is dropped.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == SCROLL_STATE_FLING) {
			if ((mListView.getFirstVisiblePosition() > mCurrentOperatorVideoItem || mListView
					.getLastVisiblePosition() < mCurrentOperatorVideoItem)
					&& mCurrentOperatorVideoItem != -1) {

				mCurrentOperatorVideoItem = -1;
				buildDataMapList(productList);
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				isCurrentPlaying = false;
				postSize = 0;
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mCurrentPagerPos);
	}

	/**
	 * While the placeholder header is still showing, moves list item 1, the first real row, to
	 * scrollHeight px from the top.
	 */
	@SuppressLint("NewApi")
	@Override
	public void adjustScroll(int scrollHeight) {
		// adjust first visible item
		if (mListView.getFirstVisiblePosition() < 1)
			mListView.setSelectionFromTop(1, scrollHeight);
	}

	/**
	 * Replaces productList with the incoming page. When data is non-empty and the page's first
	 * item is older than the last shown row, the existing products are put in front of it first;
	 * e.g. rows down to time 500 and a page starting at 400 give the old products followed by the
	 * page. The incoming list itself is changed and becomes productList.
	 */
	public void SetInitProduce(List<GetProductsResponseBean.Product> in_list) {
		if (data.size() > 0 && in_list.size() > 0 && in_list.get(0).createdTime < Long.parseLong((String) data.get(data.size() - 1).get("creattime"))) {
			in_list.addAll(0, productList);// 更早的一页接在已有的后面
		}
		productList = in_list;
		buildDataMapList(in_list);

	}

	/**
	 * Runs on the polling thread. It collects the orderIds of rows with needProgress "1", sends
	 * them in one batch request, and blocks until a callback clears m_bGetProgressStart. With no
	 * pending rows it returns at once.
	 */
	public void GetUnFinishProduceProgress() {
		if (m_userID != "" && m_userID != null) {
			GetProgressRequestBean progressProduce = new GetProgressRequestBean();

			if (data.size() > 0) {
				Map<String, Object> map = data.get(0);
				List<String> progressList = new ArrayList<String>();
				for (int n = 0; n < data.size(); n++) {
					HashMap<String, Object> map1 = (HashMap<String, Object>) data
							.get(n);
					String needProgress = (String) map1.get("needProgress");

					if (needProgress.equals("1")) {
						String orderId = (String) map1.get("orderId");
						progressList.add(orderId);
					}
				}

				if (progressList.size() > 0) {
					try {
						progressProduce.idList=progressList;
						
						// The flag is set before sending, so a fast reply cannot clear it first
						// and leave this thread waiting with nobody left to notify.
						m_bGetProgressStart = true;
						ProductDao.getProgress(progressProduce,getCallBack());
						// 等待进度请求返回后再继续
						synchronized (m_Lock) {
							// The loop checks the flag again after each wake-up. If the reply
							// already came in, the flag is false and no wait happens at all.
							while (m_bGetProgressStart)
								m_Lock.wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	// 根据产品列表构建显示数据
	private void buildDataMapList(
			List<GetProductsResponseBean.Product> in_list) {
		// Rebuilds data from scratch for the given products. Each product becomes a map of display
		// values, state flags and click listeners, and notifyDataSetChanged then redraws the list.
		// Any exception is caught and printed, and the rows added so far stay in data.
		data.clear();
		try {
			if (in_list.size() != 0) {

				boolean bGetRefesh = false;
				GetProductsResponseBean.Product produceLast = in_list.get(in_list.size() - 1);

				if (data.size() > 0) {
					Map<String, Object> map = data.get(0);
					String strCreatTime = (String) map.get("creattime");
					long lCreatTime = Long.parseLong(strCreatTime);// 转换成ms，维护一个标准的毫秒时间格式
					if (produceLast.createdTime > lCreatTime) {
						bGetRefesh = true;
					}
				}

				for (int i = 0; i < in_list.size(); i++) {

					GetProductsResponseBean.Product produces = null;
					if (bGetRefesh) {
						produces = in_list.get(in_list.size() - i - 1);

					} else {
						produces = in_list.get(i);
					}
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("itemType", 0);
					map.put(FROM_TITLE, produces.name);// 视频标题

					// Finished products show the play icon and hide the ring with marker 200; all
					// others show their percentage and are marked for polling with needProgress
					// "1".
					if (produces.progress == 100 && produces.status == 3L) {
						map.put(FROM_PIC_PLAY_VISIBLE, true);
						map.put(FROM_PROGRESS_PLAY_CLICK, true);
						map.put(FROM_ROUND_PROGRESS_BAR, 200);
						map.put("needProgress", "0");

					} else {
						map.put(FROM_PIC_PLAY_VISIBLE, false);
						if (produces.progress == 0) {
							produces.progress = 1;// 保证有个1%的进度显示
						}
						map.put(FROM_ROUND_PROGRESS_BAR, produces.progress);
						map.put("needProgress", "1");
					}
					// Only the row at mCurrentOperatorVideoItem shows the control panel instead of
					// the play button; -1 matches no row.
					if (i == mCurrentOperatorVideoItem) {
						map.put(FROM_PIC_PLAY_VISIBLE, false);
						map.put(PANEL_VIDEO_CONTORL_AREA, true);
						map.put(PANEL_VIDEO_PLAY_BTN, false);
					} else {
						map.put(PANEL_VIDEO_PLAY_BTN, true);
						map.put(PANEL_VIDEO_LOADING_PROGRESS, false);
						map.put(PANEL_VIDEO_CONTORL_AREA, false);
					}

					String strData = DateTimeUtils
							.formatDateTime(produces.createdTime);// 创建时间
					map.put(FROM_DATA_TIME, strData);
					String url = OSSThumbUtils
							.getVideoThumb(produces.thumb);
					map.put(FROM_IMG_URL, url);
					// The creation time is stored as a decimal string of milliseconds; paging and
					// merging read it back with Long.parseLong, so it must stay numeric.
					String strCreatTime = Long.toString(produces.createdTime);// ms
					map.put("creattime", strCreatTime);
					map.put("orderId", produces.orderId);
					// The row's loop index, bound to the picture panel.
					map.put(PANEL_VIDEO_PIC_AREA, i);
					map.put("video_url", produces.url);

					// Clip没有，已被删除，等其它点击事件
					final int position = i;

				 // Captured for the detail click. The listener reads the product's fields when it
				 // is clicked, not when it is built.
				 GetProductsResponseBean.Product product=produces;
					if (produces.clipId != null && !produces.clipId.equals("")) {
						map.put(FROM_BODY_CLICK, new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								playVideoItem(position);
							}
						});
					}
					
					// Opens ClipDetailActivity through the parent fragment with request code 5, so
					// the result goes to the parent fragment and not to this one.
					map.put(FROM_DETAIL, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClipDetailBean clipBean=new ClipDetailBean();
							clipBean.clipId=product.clipId;
							clipBean.thumb=product.thumb;
							clipBean.createdTime=product.createdTime;
							Intent intent = new Intent();
							intent.putExtra("clip", clipBean);
							intent.putExtra("orderId", product.orderId);
							intent.setClass(holderAct,
									ClipDetailActivity.class);
							getParentFragment().startActivityForResult(intent,5);
						}
					});
					
					
					map.put(FROM_PIC_PLAY_CLICK, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(holderAct,
									"播放成功", Toast.LENGTH_SHORT)
									.show();
						}
					});

					// 非本人只显示已完成的
					if(!m_userID.equals(UserDao.UserId) && produces.progress==100 && produces.status==3)
					{
						// A row is added only when the list belongs to the signed-in user, or when
						// the product is finished; other maps are built and then dropped. m_userID
						// must be non-null here, or the exception ends the rebuild early.
						if (bGetRefesh) {
							data.add(0, map);// 刷新，表示现在没有，新添加的最上面
						} else {
							data.add(map);
						}
					}
					else if(m_userID.equals(UserDao.UserId))
					{
						if (bGetRefesh) {
							data.add(0, map);// 刷新，表示现在没有，新添加的最上面
						} else {
							data.add(map);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback and clears the playing row. postSize is kept.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		isCurrentPlaying = false;
		mCurrentOperatorVideoItem = -1;
	}

	@Override
	public void onDestroy() {

		// Releasing the player and nulling m_taskThread ends the polling loop once its current
		// sleep and poll finish.
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		m_taskThread = null;
		EventManifest.unregister(holderAct, mReceiver);
	}

	/**
	 * 获取历史发表
	 */
	public void GetMoreProduce() {

		// Asks only when m_userID is set. With rows shown, it requests pageSize products older
		// than the last row's creation time. With none, it requests the newest pageSize products
		// with fromTime -1.
		if (!MyString.IsNullOrEmpty(m_userID)) {
			GetProductsRequestBean userProduce = new GetProductsRequestBean();
			userProduce.userId=m_userID;
			// firstFrom = 1 表示进入拉取 ,以后 firstFrom = 0; 正常拉取
			// needNew = 1 表示 刷新最新 ，即下拉刷新获取新发布， 0 表示上拉获取历史发布
			// fromTime 当有旧的产品时，需要刷新最新，需要传0
			// fromTime 当没有旧的产品时，需要刷新最新，需要传-1
			// 有旧的产品时，getMore,fromTime 传 最后一个product的创建时间；

			if (data.size() > 0) {
				Map<String, Object> map = data
						.get(data.size() - 1);
				String strCreatTime = (String) map.get("creattime");
				long lCreatTime = Long.parseLong(strCreatTime);

				userProduce.firstFrom=0;
				userProduce.fromTime=lCreatTime;
				userProduce.needNew=0;
				userProduce.needCount=pageSize;
			} else {

				userProduce.firstFrom=0;
				userProduce.fromTime=-1L;
				userProduce.needNew=1;
				userProduce.needCount=pageSize;
			}	
		
			try {
			
				ProductDao.getProducts(userProduce,getCallBack());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Clears the rows and requests every product (needCount -1, fromTime 0, needNew 1); the
	 * response path then rebuilds data.
	 */
	public void GetProduce() {
		if (m_userID != "" && m_userID != null) {
			
			data.clear();
			
			GetProductsRequestBean userProduce = new GetProductsRequestBean();
			userProduce.userId=m_userID;
			if (data.size() > 0) {
				Map<String, Object> map = data.get(0);
				String strCreatTime = (String) map.get("creattime");
				long lCreatTime = Long.parseLong(strCreatTime);
				
				userProduce.firstFrom=0;
				userProduce.fromTime=0L;
				userProduce.needNew=1;
				userProduce.needCount=-1;
			} else {
				
				userProduce.firstFrom=0;
				userProduce.fromTime=0L;
				userProduce.needNew=1;
				userProduce.needCount=-1;
			}
			try {

				ProductDao.getProducts(userProduce,getCallBack());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Plays row position inline in its on-screen view, using the shared player. It records the row
	 * first, then returns if the row's view is not among the current children. Otherwise it wires
	 * the row's controls, resets the player, loads video_url and prepares asynchronously;
	 * onPrepared starts playback only if this row is still the current one.
	 */
	private void playVideoItem(final int position) {
		mCurrentOperatorVideoItem = position;
	     final int p=position+1;
		final Map<String, Object> map = data.get(position);// 绑定唯一的id
		// The list position is position + 1 because of the header; e.g. position 3 with first
		// visible 2 gives child index 2, which must be below getChildCount.
		if (p - mListView.getFirstVisiblePosition() < 0
				|| p - mListView.getFirstVisiblePosition() >= mListView
						.getChildCount())
			return;
		View convertView = mListView.getChildAt(p
				- mListView.getFirstVisiblePosition());
		final ImageView video_bg_iv = (ImageView) convertView
				.findViewById(R.id.iv_pic);
		final View btn_play_panel = convertView.findViewById(R.id.btn_play);
		final TextView tv_video_time = (TextView) convertView
				.findViewById(R.id.tv_video_time);
		final SeekBar video_play_seek_bar = (SeekBar) convertView
				.findViewById(R.id.video_play_progress);
		final ProgressBar video_loading_progress = (ProgressBar) convertView
				.findViewById(R.id.video_loading_progress);
		final SurfaceView video_play_view = (SurfaceView) convertView
				.findViewById(R.id.video_play_view);
		final View controlView = convertView
				.findViewById(R.id.panel_video_control);
		final ImageButton playBtn = (ImageButton) convertView
				.findViewById(R.id.btn_video_play);
		ImageView btn_template_fullscreen = (ImageView) convertView
				.findViewById(R.id.btn_template_fullscreen);

		// The play button stays disabled until onPrepared enables it.
		playBtn.setImageResource(R.drawable.pause);
		playBtn.setEnabled(false);
		controlView.setClickable(true);
		// Pauses inline playback and opens full screen with the URL and the saved postSize; the
		// result returns under REQUEST_CODE_FULL_SCREEN.
		btn_template_fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				Intent intent = new Intent(getActivity(),
						FullScreenVideoActivity.class);
				intent.putExtra("url", map.get("video_url").toString());
				intent.putExtra("pos", postSize);
				startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN);
			}
		});

		// Toggles between pause and play. Each start launches a new UpdateSeekBarThread, and any
		// earlier one stops once isCurrentPlaying turns false.
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCurrentPlaying) {
					playBtn.setImageResource(R.drawable.play);
				} else {
					playBtn.setImageResource(R.drawable.pause);
				}
				if (mediaPlayer != null && isCurrentPlaying) {
					mediaPlayer.pause();
					isCurrentPlaying = false;
				} else if (mediaPlayer != null) {
					mediaPlayer.start();
					isCurrentPlaying = true;
					new UpdateSeekBarThread(video_play_seek_bar, tv_video_time,
							position).start();
				}
			}
		});

		btn_play_panel.setVisibility(View.GONE);
		controlView.setVisibility(View.VISIBLE);
		video_bg_iv.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.VISIBLE);
		// MediaPlayer.create builds the player for the first video only; later calls reuse it and
		// reset it below.
		if (mediaPlayer == null)
			mediaPlayer = MediaPlayer.create(getActivity(),
					Uri.parse(map.get("video_url").toString()));

		if (p == mCurrentOperatorVideoItem && mediaPlayer.isPlaying() == false) {
			mediaPlayer.start();
			video_loading_progress.setVisibility(View.GONE);
			video_bg_iv.setVisibility(View.GONE);
			isCurrentPlaying = true;
			new UpdateSeekBarThread(video_play_seek_bar, tv_video_time, p)
					.start();
		} else {
			// On completion the row returns to its idle look and mCurrentOperatorVideoItem is
			// cleared, so a rebind shows the play button again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					postSize = 0;
					isCurrentPlaying = false;
					mCurrentOperatorVideoItem = -1;
					controlView.setVisibility(View.GONE);
					video_bg_iv.setVisibility(View.VISIBLE);
					btn_play_panel.setVisibility(View.VISIBLE);
					video_play_seek_bar.setProgress(0);
					video_play_seek_bar.setSecondaryProgress(0);
					mAdapter.notifyDataSetChanged();
				}
			});
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						video_loading_progress.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						video_loading_progress.setVisibility(View.GONE);
						break;
					}

					return true;
				}
			});

			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// 该缓冲值是对视频长度的百分比
							if (percent > video_play_seek_bar
									.getSecondaryProgress()) {
								video_play_seek_bar
										.setSecondaryProgress(percent);
							}
						}
					});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Ignores a preparation that finishes after another row has been chosen.
					if (mCurrentOperatorVideoItem == position) {
						playBtn.setEnabled(true);
						btn_play_panel.setVisibility(View.GONE);

						int sMax = video_play_seek_bar.getMax();
						int mMax = mediaPlayer.getDuration();
						if (mediaPlayer.getDuration() > 0) {
							// Turns the saved millisecond position into a bar value; e.g. postSize
							// 30000, bar max 100 and duration 120000 give 25.
							video_play_seek_bar.setProgress(postSize * sMax
									/ mMax);
						}

						video_loading_progress.setVisibility(View.GONE);
						if (mediaPlayer == null) {
						} else {
							isCurrentPlaying = true;
							mediaPlayer.start();

							new UpdateSeekBarThread(video_play_seek_bar,
									tv_video_time, position).start();
							video_bg_iv.setVisibility(View.GONE);
							isCurrentPlaying = true;
						}
					}
				}
			});

			mediaPlayer.setDisplay(video_play_view.getHolder());
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			video_bg_iv.setVisibility(View.VISIBLE);
			video_loading_progress.setVisibility(View.VISIBLE);

			// 恢复起点状态
			mediaPlayer.reset();
			// reset leaves the player idle, which setDataSource requires, and the position and
			// both bar levels go back to zero.
			postSize = 0;
			video_play_seek_bar.setProgress(0);
			video_play_seek_bar.setSecondaryProgress(0);
			try {
				mediaPlayer.setDataSource(map.get("video_url").toString());
				// prepareAsync returns at once; the onPrepared listener above carries on with the
				// start.
				mediaPlayer.prepareAsync();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Formats whole seconds as zero-padded mm:ss; e.g. 125 gives 2 minutes and 5 seconds, so
	 * "02:05". Minutes are not capped, so 6000 gives "100:00".
	 */
	private String getTime(int time) {
		String duration;
		int seconds = time % 60;
		int minutes = time / 60;
		duration = "";
		if (minutes >= 10) {
			duration = duration + minutes;
		} else {
			duration = duration + "0" + minutes;
		}
		duration = duration + ":";
		if (seconds >= 10) {
			duration = duration + seconds;
		} else {
			duration = duration + "0" + seconds;
		}
		return duration;
	}

	/**
	 * 动态更新进度条
	 */
	private class UpdateSeekBarThread extends Thread {
		/**
		 * These fields are fixed for each thread; the loop reads the shared isCurrentPlaying,
		 * mediaPlayer and mCurrentOperatorVideoItem.
		 */
		private ProgressBar mVideoPlayProgressBar;
		private int position;
		private TextView tvDurationTime;

		public UpdateSeekBarThread(ProgressBar progressBar,
				TextView tvDurationTime, int position) {
			this.mVideoPlayProgressBar = progressBar;
			this.position = position;
			this.tvDurationTime = tvDurationTime;
		}

		/**
		 * Posts one UI update per second while isCurrentPlaying is true. The posted work runs on
		 * the main thread and skips the update once its row is no longer the current one.
		 */
		@Override
		public void run() {
			super.run();
			while (isCurrentPlaying) {
				fanrApp.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						if (mediaPlayer != null && mediaPlayer.isPlaying()
								&& position == mCurrentOperatorVideoItem) {
							postSize = mediaPlayer.getCurrentPosition();
							int sMax = mVideoPlayProgressBar.getMax();
							int currentSeconds = postSize / 1000;
							int allSeconds = mediaPlayer.getDuration() / 1000;
							tvDurationTime.setText(getTime(currentSeconds) + " / "
									+ getTime(allSeconds));
							// e.g. 45000 ms into a 180000 ms video on a bar with max 1000 gives
							// 250. A zero duration is replaced by 1 so the division cannot fail.
							if (sMax != 0) {
								int position = mediaPlayer.getCurrentPosition();
								int mMax = mediaPlayer.getDuration();
								if (mMax == 0)
									mMax = 1;
								mVideoPlayProgressBar.setProgress(position
										* sMax / mMax);
							}
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Surface callback for a bound row. When the surface is destroyed while its row plays, it
	 * saves the position and stops. When a surface is created and a position is saved, it runs
	 * playVideoItem again for its row.
	 */
	private class VideoSurfaceView implements SurfaceHolder.Callback {
		private int position = 0;

		public VideoSurfaceView(int pos) {
			this.position = pos;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (postSize > 0) {
				playVideoItem(position);
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()
					&& position == mCurrentOperatorVideoItem) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				isCurrentPlaying = false;
			}
		}
	}

	public static final int REQUEST_CODE_FULL_SCREEN = 16;

	/**
	 * volatile so the polling thread sees the null written by onDestroy and leaves its loop.
	 */
	volatile ExecuteTaskThread m_taskThread;

	/**
	 * Polls every 5 seconds. Any exception, including an interrupt during sleep, is swallowed and
	 * the loop goes on.
	 */
	public class ExecuteTaskThread extends Thread {
		@Override
		public void run() {
			while (m_taskThread == this) {
				try {
					sleep(5000);
					GetUnFinishProduceProgress();
				} catch (Exception e) {
				}
			}
		}
	}

	
	
	/**
	 * Removes the first product whose orderId equals the given value, then refetches the full
	 * list. Null or empty input does nothing, and so does a value with no match.
	 */
	public void getResultData(String clipId)
	{
		if(clipId!=null && !"".equals(clipId)){
			for (int i = 0; i < productList.size(); i++) {
				if(productList.get(i).orderId.equals(clipId))
				{
					productList.remove(productList.get(i));
					mAdapter.notifyDataSetChanged();
					GetProduce();
					break;
				}
			}
		}
	}
	
	/**
	 * Logs the action of each broadcast it receives.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("WorksFragment",
					"=====receive broadcast:" + intent.getAction());
			if (intent.getAction().equalsIgnoreCase(EventManifest.LOGIN_NOTIFY)) {
			}
		}
	};
}
