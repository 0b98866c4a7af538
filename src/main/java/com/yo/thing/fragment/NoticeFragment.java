/*
 * Shows the signed-in user's push notices as a list and handles the invite and join buttons inside
 * them. getContentView inflates the layout once, then initView, initAdapter and initData run in
 * that order: the list view must exist before the adapter is set on it, and the adapter must exist
 * before stored messages are added. Each notice becomes a map of values and click listeners in the
 * shared data list, and SocialStreamAdapter binds it to views. addNeMessage can also be called
 * from outside to push a live notice in at the top. Results of the accept requests come back
 * through onHttpSuccess and onHttpFailure, which only log them.
 */
package com.yo.thing.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.activity.UserInfoActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.event.AgreeInviteReqBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.jpush.NxJpushMessageObj;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends BaseHttpFragment {

	private View contentView;

	protected static final String TAG = NoticeFragment.class.getSimpleName();

	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_IMAGE = "image";
	private final String FROM_DATA_TIME = "tv_datetime";
	private final String FROM_TITLE = "tv_event_name";
	private final String FROM_USERHEADER_CLICK = "header_click";
	private final String FROM_BODY = "clickbody";
	private final String FROM_RECIEVE = "click_recieve";
	private final String FROM_RECIEVE_VIEW = "display_view";

	private final String FROM_EVENT_TITLE = "event_title";

	private int[] resId = new int[] { R.layout.item_notice_new };

	/**
	 * Keys are paired with view ids in the to array by position, so both arrays must keep the same
	 * length and order; iv_avatar gets both the head image and its click listener, and btnRecieve
	 * gets both its drawable and its click listener.
	 */
	private String[] from = new String[] { FROM_COMENTER_HEAD, FROM_USER_NAME,
			FROM_IMAGE, FROM_DATA_TIME, FROM_TITLE, FROM_USERHEADER_CLICK,
			FROM_BODY, FROM_RECIEVE_VIEW, FROM_EVENT_TITLE ,FROM_RECIEVE};
	private int[] to = new int[] { R.id.iv_avatar, R.id.tv_user_name,
			R.id.iv_pic, R.id.tv_datetime, R.id.tv_event_name,
			R.id.iv_avatar, R.id.right_user_panel, R.id.btnRecieve,R.id.tv_title,R.id.btnRecieve};


	/**
	 * One map per list row, shared with the adapter; addNeMessage adds to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private A3ListView mListView;
	private SocialStreamAdapter mAdapter;
	/**
	 * Set by addNeMessage on any non-null message, even for types that add no row, and read by
	 * initData to choose between the empty image and the list.
	 */
	private boolean hasNotice;

	public NxJpushMessageManager m_jPushMessage;
	List<NxJpushMessageObj> list;
	private ImageView ivNoMsgNotice;

	/**
	 * Holds the position of the last message visited by the loop in initData.
	 */
	int index = -1;

	@Override
	protected void onHttpSuccess(String requestUrl,
			ResponseInfo<String> responseInfo) {

		if ("/json/event/agreeApply.json".equals(requestUrl)) {

			Log.e("Agreee_Apply_url", responseInfo.result);

		} else if ("/json/event/agreeInvite.json".equals(requestUrl)) {
			Log.e("Agree_Invite_Url", responseInfo.result);
		}
	}

	@Override
	protected void onHttpFailure(HttpException e, String s) {
		Log.e("Agreee_Apply_url", e.toString());
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the inflated view across calls, so initView and the adapter setup run only once
		// per fragment instance.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_notice, container,
					false);
			initView();
		}

		return contentView;
	}

	private void initView() {
		Log.i("Index", "show");

		mListView = (A3ListView) contentView.findViewById(R.id.listview);
		mListView.setPullRefreshEnable(false);
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		// Applying COMPLEX_UNIT_PX to the value 1 gives exactly one pixel, whatever the screen
		// density.
		mListView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 1, getResources()
						.getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false);

		ivNoMsgNotice = (ImageView) contentView.findViewById(R.id.ivNoMsgNotice);
		ivNoMsgNotice.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_no_notice));
		
	
		initAdapter();

	}

	private void initAdapter() {

		// The adapter looks up keys and view ids by layout resource id; here there is one layout.
		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);
		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);

		mAdapter = new SocialStreamAdapter(holderAct, data, resId, fromMap, toMap,
				32, 16);

		// Clears old rows before initData adds the stored messages again, so they are not listed
		// twice.
		if (data.size() > 0) {
			data.clear();
		}
		mListView.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		
		// m_jPushMessage is public and must be assigned before the view is created, or no stored
		// notices are loaded.
		if(m_jPushMessage!=null)
		{
			list  = m_jPushMessage.getAll();
			for (int n = 0; n < list.size(); n++) {
				index = n;
				NxJpushMessageObj messObj = list.get(n);
				{
					// Only messages of kind "notify" addressed to the current user are shown; they
					// are passed with bCache true so they are appended in stored order.
					if(messObj.strMessageKind.equals("notify"))
					{
						if(UserDao.UserId.equals(messObj.curUserId) == true)
						{
							addNeMessage(messObj, true);
						}
					}
				}
			}
		}
		
		// Swaps the empty-notice image and the list depending on whether any message was added
		// above.
		if(hasNotice == false)
		{
			ivNoMsgNotice.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			ivNoMsgNotice.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	public void addNeMessage(NxJpushMessageObj in_message, boolean bCache) {
		
		if (in_message != null) {
			hasNotice = true;
			if (ivNoMsgNotice != null) {
				ivNoMsgNotice.setVisibility(View.GONE);
			}
			if (mListView != null) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
		
		// Types 9, 10 and 11 mark the fragment as having notices but add no row.
		if (in_message.nType == 9 || in_message.nType == 10 || in_message.nType == 11) {
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemType", 0);
		if (in_message.nType == 13)// 剪辑的评论
		{
			map.put(FROM_COMENTER_HEAD,
					OSSThumbUtils.getHeadThumb(in_message.strHeaderIcon));
		} else {
			map.put(FROM_COMENTER_HEAD,
					OSSThumbUtils.getHeadThumb(in_message.strHeaderIcon));
		}
		map.put(FROM_USER_NAME, in_message.strUserName);
		map.put(FROM_EVENT_TITLE, in_message.strDesc);
		
		// A final alias so the click listener can change this row's button drawable after the
		// request is sent.
		final HashMap<String, Object> tempMap = map;
		// Types 0 and 2 get an accept button; strUnRead "0" means not yet handled and shows the
		// active icon, any other value shows the finished icon.
		if (in_message.nType == 0 || in_message.nType == 2) {

			if ("0".equals(in_message.strUnRead)) {
				map.put(FROM_RECIEVE_VIEW, R.drawable.icon_receive);
			} else {
				map.put(FROM_RECIEVE_VIEW, R.drawable.icon_receive_finish);
			}

			map.put(FROM_RECIEVE, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only once: after a successful click strUnRead becomes "1", so later
					// clicks do nothing.
					if("0".equals(in_message.strUnRead)){
						AgreeInviteReqBean reqBean = new AgreeInviteReqBean();
						reqBean.eventId = in_message.strId;
						List<String> userIds = new ArrayList<String>();
						// For type 2 the user to admit is the sender of the message; for type 0 it
						// is the current user.
						if(in_message.nType == 2){
							userIds.add(in_message.strUserId);
						}else{
							userIds.add(UserDao.UserId);
						}
						reqBean.users = userIds;
					
						if (in_message.nType == 0){
							EventDao.agreeInvite(reqBean, getCallBack());
						}
						else if (in_message.nType == 2){
							EventDao.agreeJoinInPrivateEvent(reqBean, getCallBack());
						}
						
						// Marks the message handled, saves it again through a new manager and
						// switches the icon at once, without waiting for the server reply.
						in_message.strUnRead = "1";
						NxJpushMessageManager m_JpushManager = new NxJpushMessageManager(
								getActivity());
						m_JpushManager.AddMessageNeedToUI(in_message);
						tempMap.put(FROM_RECIEVE_VIEW, R.drawable.icon_receive_finish);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			// Rows without an accept button store false under the button key and show the message
			// thumbnail instead.
			map.put(FROM_RECIEVE_VIEW, false);
			map.put(FROM_IMAGE,
					OSSThumbUtils.getHeadThumb(in_message.strThumbs));
		}

		map.put(FROM_DATA_TIME, getFormatTime(in_message.strCreatTime));

		map.put(FROM_TITLE, in_message.strTitle);
		if (in_message.nType == 13) {
			map.put(FROM_TITLE, in_message.strTitle);
		} else {
			// Drops the user name from the front of the title by its length; with a
			// three-character name the first three characters are cut. Type 13 keeps the full
			// title.
			map.put(FROM_TITLE,
					in_message.strTitle.substring(in_message.strUserName
							.length()));
		}

		if (in_message.nType == 13)
		{
		}
		else
		{
			map.put(FROM_USERHEADER_CLICK, new View.OnClickListener() {
					String userId = in_message.strUserId;
					String userName = in_message.strUserName;
	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						intent.setClass(holderAct, UserInfoActivity.class);
						startActivity(intent);
					}
				});
		}

		// The listener copies the message fields it needs, so a click opens the clip detail screen
		// for type 13 and the event detail screen for every other type.
		map.put(FROM_BODY, new View.OnClickListener() {

			int nType = in_message.nType;
			String strId = in_message.strId;
			String strUserId = in_message.strUserId;
			String strUserName = in_message.strUserName;

			@Override
			public void onClick(View v) {
				if(nType == 13){
					Intent intent = new Intent();
					intent.putExtra("clipId", strId);
					intent.setClass(holderAct, ClipDetailActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("eventId", strId);
					intent.setClass(holderAct, EventDetailActivity.class);
					startActivity(intent);
				}
				
			}
		});

		// Live messages (bCache false) go to the top of the list; cached ones are appended.
		if (bCache == false) {
			data.add(0, map);
		} else {
			data.add(map);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/* 得到动态时间 */
	private String getFormatTime(String timeStr) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String resultTime = "";
		try {
			Date createTime = sdf.parse(timeStr);
			long time = createTime.getTime();

			Date nowDate = new Date();
			long nowTime = nowDate.getTime();

			long tempTime = nowTime - time;
			/* 1分钟以内显示 刚刚 */
			if (tempTime / 1000 <= 60) {
				resultTime = "刚刚";
			} else {
				/* 1小时之内的显示多少分钟前 */
				long minutes = tempTime / 1000 / 60;
				if (minutes < 60) {
					resultTime = minutes + "分钟前";
				} else {
					/* 1天之内的显示多少小时前 */
					long hours = tempTime / 1000 / 60 / 60;
					if (hours < 24) {
						resultTime = hours + "小时前";
					} else {
						/* 超过一天，按天数或周显示 */
						long days = tempTime / 1000 / 60 / 60 / 24;
						if (days <= 6) {
							resultTime = days + "天前";
						} else if (days == 7) {
							resultTime = "1周前";
						} else {
							/* 大于一个星期，以实际日期（月日）显示 */
							String tempStr = timeStr.substring(5, 10);
							tempStr = tempStr.replace("-", "月");
							resultTime = tempStr + "日";
						}
					}
				}

			}
		} catch (ParseException e) {
			// On a parse failure the empty string set above is returned.
			e.printStackTrace();
		}

		return resultTime;
	}

}
