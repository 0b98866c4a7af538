/*
 * Loads one user's fan list and shows it in an A3ListView through SocialStreamAdapter, driven by
 * the from, to and resId tables. onCreate builds the views and adapter first, then GetFans sends
 * m_userId to UserDao. The reply arrives in onHttpSuccess and UpdataAdapter rebuilds the shared
 * data list, one map per fan. Each row holds two click listeners: one opens UserInfoActivity, the
 * other flips the fan's relative value, calls AddFocus or CancelFocus, and changes the follow icon
 * at once without waiting for the server. Touches outside the focused search field close the
 * keyboard.
 */
package com.yo.thing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.AddFocusUserResponseBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserResponseBean;
import com.yo.thing.bean.user.GetFansRequestBean;
import com.yo.thing.bean.user.GetFansResponseBean;
import com.yo.thing.bean.user.GetFansResponseBean.Fans;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3EditText;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = FansActivity.class.getSimpleName();

	private A3ListView mListView;

	private SocialStreamAdapter mAdapter;

	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_USER_TITLE = "title_name";
	private final String FROM_FOLLOW = "btn_follow";
	private final String FROM_FOLLOW_CLICK = "follow_click";
	private final String FROM_USER_ID = "userId";
	private final String FROM_BODY_CLICK = "head_clkick";

	private int resId[] = { R.layout.item_fans };
	// 定义填充从Map的key
	private String[] from = { FROM_COMENTER_HEAD, // 头像
			FROM_USER_NAME, // 用户名
			FROM_FOLLOW, // 关注按钮
			FROM_FOLLOW_CLICK, // 关注点击
			FROM_USER_TITLE, // 签名
			FROM_BODY_CLICK // 点击
	};

	/**
	 * Pairs with from by position. FROM_FOLLOW and FROM_FOLLOW_CLICK both point at iv_follow, one
	 * giving its image and the other its click listener. FROM_USER_ID is absent from from, so that
	 * value is stored in each row map but bound to no view.
	 */
	private int[] to = { R.id.iv_avatar, R.id.tv_user_name, R.id.iv_follow,
			R.id.iv_follow, R.id.tv_event_name, R.id.right_panel };

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public String m_userId;

	public void GetFans() {

		GetFansRequestBean userInfo = new GetFansRequestBean();
		userInfo.userId = m_userId;

		try {
			UserDao.GetFans(userInfo, getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHttpFailure(HttpException e, String s) {
		// Clears the list's refresh indicator on any failed request, whatever its path.
		mListView.setPullRefreshing(false);
	}

	public void searchUser() {

	}


	@Override
	protected void onHttpSuccess(String requestUrl,
			ResponseInfo<String> responseInfo) {
		if ("/json/user/getFansUser.json".equals(requestUrl)) {
			GetFansResponseBean userInfoBean = GsonUtils.jsonToBean(
					responseInfo.result, new GetFansResponseBean());

			List<Fans> list = userInfoBean.fans;
			// A null or empty list skips UpdataAdapter, so rows from an earlier load stay on
			// screen.
			if (list != null && list.size() > 0) {
				UpdataAdapter(list);
			}
			mListView.setPullRefreshing(false);
		} else if ("/json/user/focusUser.json".equals(requestUrl)) {
			AddFocusUserResponseBean bean = GsonUtils.jsonToBean(
					responseInfo.result, new AddFocusUserResponseBean());

		} else if ("/json/user/cancelFocus.json".equals(requestUrl)) {
			CancelFocusUserResponseBean bean = GsonUtils.jsonToBean(
					responseInfo.result, new CancelFocusUserResponseBean());
		}
	}

	private void initView() {

		mListView = (A3ListView) findViewById(R.id.listview);

		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		// COMPLEX_UNIT_PX passes the value through unchanged, so the divider is exactly 1 pixel
		// high.
		mListView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 1, getResources()
						.getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false); // header不要使用分隔线
		mListView.setPullRefreshEnable(false);
		mListView.setCanLoadMore(false);

		et_search = (A3EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isOk = false;
				// Reacts only to IME_ACTION_GO. It closes the keyboard and consumes the action but
				// starts no request.
				if (actionId == EditorInfo.IME_ACTION_GO) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					isOk = true;
				}

				return isOk;
			}
		});

		// Must run after mListView is assigned, since initAdapter sets the adapter on it.
		initAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_edit_avatar:
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_exit_login:
			Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	void AddFocus(String in_userId) {

		AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
		userInfo.focusId = in_userId;

		try {
			UserDao.AddFocus(userInfo, this.getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void CancelFocus(String in_userId) {
		CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
		userInfo.focusId = in_userId;

		try {
			UserDao.CancelFocus(userInfo, getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears data and refills it in place rather than replacing the list, because the adapter was
	 * built on this same list object. A relative value other than 0, 1 or 2 leaves FROM_FOLLOW
	 * unset for that row.
	 */
	public void UpdataAdapter(List<Fans> in_list) {

		if(data.size() > 0){
			data.clear();
		}
		for (int i = 0; i < in_list.size(); i++) {
			final Map<String, Object> map = new HashMap<String, Object>();
			final Fans fans = in_list.get(i);

			map.put(FROM_USER_NAME, fans.name);
			map.put(FROM_COMENTER_HEAD, fans.head);
			map.put(FROM_USER_TITLE, fans.signature);
			map.put(FROM_USER_ID, fans.userId);
			if (fans.relative == 2) {

				map.put(FROM_FOLLOW, R.drawable.ic_follow2);
			} else if (fans.relative == 1) {

				map.put(FROM_FOLLOW, R.drawable.ic_followed);
			} else if (fans.relative == 0) {

				map.put(FROM_FOLLOW, R.drawable.ic_follow);
			}

			map.put(FROM_BODY_CLICK, new View.OnClickListener() {

				// Copies id and name when the row is built, so the click opens the user the row
				// was made for.
				String userId = fans.userId;
				String userName = fans.name;

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);

					intent.setClass(SearchUserActivity.this, UserInfoActivity.class);
					// Opens the profile with request code 1, passing "userId" and "userName" as
					// extras.
					SearchUserActivity.this.startActivityForResult(intent, 1);
				}
			});

			map.put(FROM_FOLLOW_CLICK, new View.OnClickListener() {

				Fans infans = fans;
				// Same object as map, cast back to HashMap, which works because map was created as
				// one.
				HashMap<String, Object> mymap = (HashMap<String, Object>) map;

				@Override
				public void onClick(View v) {

					// Example of the cycle: relative 0, tapped, becomes 1, sends AddFocus and
					// shows ic_followed; tapped again, 1 becomes 0, sends CancelFocus and shows
					// ic_follow. A row starting at 2 also drops to 0 on the first tap and after
					// that only moves between 0 and 1.
					String userId = infans.userId;
					int nRelative = infans.relative;
					if (nRelative == 2) {

						infans.relative = 0;

						CancelFocus(userId);

						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					} else if (nRelative == 1) {
						infans.relative = 0;

						CancelFocus(userId);

						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					} else if (nRelative == 0) {

						infans.relative = 1;
						AddFocus(userId);
						mymap.put(FROM_FOLLOW, R.drawable.ic_followed);

					}

					// The icon and relative change locally before the server answers, and the
					// matching success branches in onHttpSuccess leave the rows as they are.
					mAdapter.notifyDataSetChanged();
				}
			});
			// 将Map加入到data
			data.add(map);
		}

		mAdapter.notifyDataSetChanged();
	}

	private void initAdapter() {

		// The adapter looks up the key array and view-id array by layout id, so both maps are
		// keyed by resId[0].
		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);

		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);

		mAdapter = new SocialStreamAdapter(this, data, resId, fromMap, toMap,
				32, 16);
		mListView.setAdapter(mAdapter);
	}

	A3EditText et_search;

	/**
	 * Set on a down touch that does not close the keyboard; the next touch outside the focused
	 * search field then calls searchUser once and clears it.
	 */
	boolean m_bEdit = false;

	/**
	 * 触摸屏幕，软键盘消失
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				if (m_bEdit) {
					m_bEdit = false;
					searchUser();
				}
				A3Utils.hideIME(v.getContext());
			} else {
				// Also set when the focused view is not an A3EditText, because isShouldHideInput
				// returns false in that case too.
				m_bEdit = true;
			}
		}
		return super.dispatchTouchEvent(ev);
	};

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof A3EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 焦点不是EditText则忽略
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);

		setIphoneTitle("粉丝");

		// initView runs before GetFans so mListView and mAdapter exist when the reply reaches
		// onHttpSuccess.
		initView();

		GetFans();
	}
	
}
