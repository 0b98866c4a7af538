/*
 * Shows user search results in a list with a follow toggle on each row. getContentView builds the
 * list and its SocialStreamAdapter. BindData then refills the shared row list, storing the avatar,
 * name and signature, a follow icon chosen by the relative value, and two click listeners. The row
 * listener opens the user's profile. The follow listener flips the relation locally, swaps the
 * icon, redraws, and sends an add or cancel follow request through UserDao with this fragment's
 * callback. BindData must run after getContentView, which creates mAdapter.
 */
package com.yo.thing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.UserInfoActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.SearchUserResponseBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserResultFragment extends BaseHttpFragment {

	private View contentView;
	private A3ListView mListView;
	private SocialStreamAdapter mAdapter;

	private int[] resId = new int[] { R.layout.item_fans };

	private final String FROM_USER_HEAD = "user_head";
	private final String FROM_USER_NAME = "user_name";
	private final String FROM_USER_SIGNATURE = "user_signature";
	private final String FROM_FOLLOW = "btn_follow";
	private final String FROM_FOLLOW_CLICK = "follow_click";
	private final String FROM_USER_ID = "userId";
	/**
	 * Used only as a map key, so it needs to match just its entry in from.
	 */
	private final String FROM_BODY_CLICK = "head_clkick";

	/**
	 * Parallel to to: both FROM_FOLLOW (the icon) and FROM_FOLLOW_CLICK (the listener) bind to
	 * iv_follow, and the signature is shown in tv_event_name.
	 */
	private String[] from = { FROM_USER_HEAD, FROM_USER_NAME,
			FROM_USER_SIGNATURE, FROM_FOLLOW,FROM_FOLLOW_CLICK, FROM_BODY_CLICK };
	private int[] to = new int[] { R.id.iv_avatar, R.id.tv_user_name,
			R.id.tv_event_name, R.id.iv_follow,R.id.iv_follow, R.id.right_panel };

	/**
	 * Row maps shared with the adapter; BindData and the follow listeners change them in place.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onHttpSuccess(String requestUrl,
			ResponseInfo<String> responseInfo) {
	}

	@Override
	protected void onHttpFailure(HttpException error, String requestUrl) {
	}

	public SearchUserResultFragment() {

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search_result,
				container, false);
		initView();
		return contentView;
	}

	private void initView() {
		mListView = (A3ListView) contentView.findViewById(R.id.listview);
		initAdapter();
	}

	private void initAdapter() {
		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);
		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);
		mAdapter = new SocialStreamAdapter(holderAct, data, resId, fromMap,
				toMap, 32,
				16);

		mListView.setAdapter(mAdapter);
	}

	/**
	 * Rebuilds all rows from dataList in order, then notifies the adapter. Each row's map and user
	 * bean are captured by that row's listeners, which change them later.
	 */
	public void BindData(List<SearchUserResponseBean.user> dataList) {
		if (data.size() > 0) {
			data.clear();
		}

		for (int i = 0; i < dataList.size(); i++) {
			final SearchUserResponseBean.user item = dataList.get(i);

			// final because the follow listener rewrites this map's icon entry when tapped.
			final HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("itemType", 0);
			map.put(FROM_USER_HEAD, OSSThumbUtils.getHeadThumb(item.head));
			map.put(FROM_USER_NAME, item.name);
			map.put(FROM_USER_SIGNATURE, item.signature);

			// relative is 2 for mutual, 1 for followed and 0 for not followed; any other value
			// stores no follow icon in the row.
			if (item.relative == 2) {// 彼此
				map.put(FROM_FOLLOW, R.drawable.ic_follow2);
			} else if (item.relative == 1) {// 已关注
				map.put(FROM_FOLLOW, R.drawable.ic_followed);
			} else if (item.relative == 0) {
				map.put(FROM_FOLLOW, R.drawable.ic_follow);
			}

			map.put(FROM_BODY_CLICK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = item.userId;
					String userName = item.name;

					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					intent.setClass(holderAct, UserInfoActivity.class);
					// Opens the profile with request code 1, passing the id and name of the
					// captured user.
					startActivityForResult(intent, 1);
				}
			});

			map.put(FROM_FOLLOW_CLICK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = item.userId;
					int nRelative = item.relative;
					// Both 2 and 1 unfollow and set 0, while 0 follows and sets 1. Unfollowing a
					// mutual user and following again therefore shows followed, not mutual. State
					// and icon change before the request is sent, without waiting for its result.
					if (nRelative == 2) {
						// 取消关注
						item.relative = 0;
						CancelFocus(userId);
						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					} else if (nRelative == 1) {
						// 取消关注
						item.relative = 0;
						CancelFocus(userId);
						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					} else if (nRelative == 0) {
						// 添加关注
						
						item.relative = 1;
						AddFocus(userId);
						map.put(FROM_FOLLOW, R.drawable.ic_followed);
					}

					// Redraws the list so the new icon in this row's map is shown.
					mAdapter.notifyDataSetChanged();
				}
			});

			data.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds and sends the follow request for in_userId. A thrown exception is only printed, and
	 * the row state already set by the caller stays as it is.
	 */
	void AddFocus(String in_userId) {
		// 添加关注
		AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
		userInfo.focusId = in_userId;// 关注人的id

		try {
			UserDao.AddFocus(userInfo, getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as AddFocus but sends the cancel request, with the same exception handling.
	 */
	void CancelFocus(String in_userId) {
		// 取消关注
		CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
		userInfo.focusId = in_userId;

		try {
			UserDao.CancelFocus(userInfo, getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
