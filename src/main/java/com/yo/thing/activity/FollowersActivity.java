/*
 * Shows a list of users loaded from one of two sources, picked by the "flag" extra: the server's
 * focus list for the user id passed in the intent, or the server's matches for the phone numbers
 * in the device contacts. Requests go through UserDao with the callback from getCallBack(), and
 * replies come back to onHttpSuccess, which routes them by request path. Both paths rebuild the
 * shared data list that SocialStreamAdapter binds to item_fans rows. Each row carries its own
 * click listeners: the body and avatar open UserInfoActivity, and the follow icon switches the
 * follow state locally, then sends AddFocus or CancelFocus.
 */
package com.yo.thing.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.A3Dispatcher;
import com.yo.thing.R;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.AddFocusUserResponseBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserResponseBean;
import com.yo.thing.bean.user.GetFocusRequestBean;
import com.yo.thing.bean.user.GetFocusResponseBean;
import com.yo.thing.bean.user.MatchContactReqBean;
import com.yo.thing.bean.user.MatchContactRespBean;
import com.yo.thing.bean.user.MyContactFriendBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.PrefUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowersActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = FollowersActivity.class.getSimpleName();
	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
	private final String FROM_USER_NAME = "commenter_name";
	private final String FROM_USER_TITLE = "title_name";
	private final String FROM_FOLLOW = "btn_follow";
	private final String FROM_FOLLOW_CLICK = "follow_click";
	private final String FROM_USER_ID = "userId";
	private final String FROM_BODY_CLICK = "body_clkick";
	private final String FROM_HEAD_CLICK = "head_clkick";

	private A3ListView mListView;

	private int[] resId = { R.layout.item_fans };
	/**
	 * from and to are parallel arrays, so entry i of from binds to view id i of to. That makes
	 * iv_follow get both the icon (FROM_FOLLOW) and the click listener (FROM_FOLLOW_CLICK), and
	 * iv_avatar get both the image and FROM_HEAD_CLICK. FROM_USER_ID is stored in each row map but
	 * is not in from, so it is never bound.
	 */
	private String[] from = { FROM_COMENTER_HEAD, FROM_USER_NAME, FROM_FOLLOW, FROM_FOLLOW_CLICK, FROM_USER_TITLE,
			FROM_BODY_CLICK, FROM_HEAD_CLICK };
	private int[] to = { R.id.iv_avatar, R.id.tv_user_name, R.id.iv_follow, R.id.iv_follow, R.id.tv_event_name,
			R.id.right_panel, R.id.iv_avatar };

	private SocialStreamAdapter mAdapter;

	/**
	 * Row list owned by mAdapter and shared by both loading paths, which clear it before refilling
	 * and then call notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public String m_userId;

	private AsyncQueryHandler asyncQueryHandler;
	private ArrayList<MyContactFriendBean> list;
	/**
	 * A null or empty flag loads the focus list and "match" loads contact matches. Any other value
	 * loads nothing, and pull-to-refresh then only stops the spinner.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);
		setIphoneTitle("关注");
		Intent intent = getIntent();
		m_userId = intent.getStringExtra("userId");

		flag = intent.getStringExtra("flag");

		initView();
		if ("".equals(flag) || flag == null) {
			GetFollows();
		} else if ("match".equals(flag)) {
			getMatchContact();
		}
	}

	private void getMatchContact() {
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());

		Uri ur = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Column order matters: onQueryComplete reads display_name at index 1 and data1, the
		// number, at index 2.
		String[] projution = { "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup" };
		// The query runs in the background, and its cursor arrives in
		// MyAsyncQueryHandler.onQueryComplete. Token 0 and the null cookie are never checked
		// there.
		asyncQueryHandler.startQuery(0, null, ur, projution, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	@Override
	protected void onHttpSuccess(String url, ResponseInfo<String> responseInfo) {
		if ("/json/user/getFocusUser.json".equals(url)) {
			GetFocusResponseBean userInfoBean = new GetFocusResponseBean();
			userInfoBean = GsonUtils.jsonToBean(responseInfo.result, userInfoBean);
			// Clearing and redrawing before the size check makes an empty or missing focuses list
			// show an empty screen rather than stale rows.
			data.clear();
			mAdapter.notifyDataSetChanged();
			List<GetFocusResponseBean.Focuses> lst = userInfoBean.focuses;
			if (lst != null) {
				if (lst.size() > 0) {
					UpdataAdapter(lst);
				}
			}
			mListView.setPullRefreshing(false);

		} else if ("/json/user/focusUser.json".equals(url)) {
			AddFocusUserResponseBean userInfoBean;
			userInfoBean = new AddFocusUserResponseBean();
			userInfoBean = GsonUtils.jsonToBean(responseInfo.result, userInfoBean);

		} else if ("/json/user/cancelFocus.json".equals(url)) {
			CancelFocusUserResponseBean userInfoBean = new CancelFocusUserResponseBean();
			userInfoBean = GsonUtils.jsonToBean(responseInfo.result, userInfoBean);
		} else if ("/json/user/getUsersByTeles.json".equals(url)) {
			if (responseInfo != null) {
				MatchContactRespBean matchContactRespBean = new MatchContactRespBean();
				matchContactRespBean = GsonUtils.jsonToBean(responseInfo.result,
						matchContactRespBean);
				// Only errorCode 0 replaces the rows, so on any other code the old rows stay. The
				// "contactFriends" preference is written only for a non-empty result, so an empty
				// one leaves the earlier count in place.
				if (matchContactRespBean.errorCode == 0) {
					data.clear();
					List<MatchContactRespBean.MatchContactInfo> lst = matchContactRespBean.userIdNameInfos;
					if (lst.size() > 0) {
						PrefUtils.putInt(FollowersActivity.this, "contactFriends", lst.size());
					}
					updateAdapter(lst);
				}
			}
		}
	}

	@Override
	protected void onHttpFailure(HttpException error, String msg) {
		// Any failed request just stops the refresh spinner and keeps the current rows.
		mListView.setPullRefreshing(false);
	}

	private void initView() {
		mListView = (A3ListView) findViewById(R.id.listview);

		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
		// applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so the divider is
		// exactly 1 pixel on every screen density.
		mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources()
				.getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false);
		initAdapter();

		mListView.setPullRefreshEnable(true);
		// Load-more is off because each request returns the whole list at once.
		mListView.setCanLoadMore(false);

		mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// In match mode a refresh does not rerun the contact query; the spinner is simply
				// stopped.
				if ("".equals(flag) || flag == null) {
					GetFollows();
				} else {
					mListView.setPullRefreshing(false);
				}
			}
		});
	}

	/**
	 * Sends m_userId, taken from the intent; the reply reaches onHttpSuccess under
	 * "/json/user/getFocusUser.json". Exceptions raised while sending are printed and swallowed.
	 */
	public void GetFollows() {
		GetFocusRequestBean userInfo = new GetFocusRequestBean();
		userInfo.userId = m_userId;
		try {
			UserDao.GetFollows(userInfo, getCallBack());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the target user's id as focusId. The row has already been switched by the follow
	 * listener before this request goes out.
	 */
	void AddFocus(String in_userId) {
		AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
		userInfo.focusId = in_userId;
		try {
			UserDao.AddFocus(userInfo, getCallBack());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	void CancelFocus(String in_userId) {
		CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
		userInfo.focusId = in_userId;
		try {
			UserDao.CancelFocus(userInfo, getCallBack());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Appends one row per matched user to data, which the caller has already cleared. An empty
	 * list adds nothing and shows a long toast instead. Unlike UpdataAdapter, these rows get no
	 * FROM_HEAD_CLICK listener.
	 */
	private void updateAdapter(List<MatchContactRespBean.MatchContactInfo> lst) {
		if (lst.size() > 0) {
			for (int i = 0; i < lst.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				final MatchContactRespBean.MatchContactInfo matchInfo = lst.get(i);
				map.put(FROM_USER_NAME, matchInfo.trueName);
				map.put(FROM_COMENTER_HEAD, matchInfo.head);
				if (matchInfo.signature == null) {
					matchInfo.signature = "";
				}
				map.put(FROM_USER_TITLE, matchInfo.signature);
				map.put(FROM_USER_ID, matchInfo.userId);
				
				// A relative value of 2 maps to ic_follow2, 1 to ic_followed and 0 to ic_follow.
				// Any other value leaves FROM_FOLLOW unset.
				if(matchInfo.relative == 2){
					map.put(FROM_FOLLOW, R.drawable.ic_follow2);
				}else if(matchInfo.relative == 1){
					map.put(FROM_FOLLOW, R.drawable.ic_followed);
				}else if(matchInfo.relative == 0){
					map.put(FROM_FOLLOW, R.drawable.ic_follow);
				}
				
				// Copies userId and name when the row is built, so later edits to the bean do not
				// change where the click navigates.
				map.put(FROM_BODY_CLICK, new View.OnClickListener() {
					String userId = matchInfo.userId;
					String userName = matchInfo.name;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						intent.setClass(FollowersActivity.this, UserInfoActivity.class);
						startActivityForResult(intent, 0);
					}
				});

				// Follow toggle: relative 1 or 2 becomes 0, sends a cancel and shows ic_follow;
				// relative 0 becomes 1, sends an add and shows ic_followed. The bean and map
				// change at once, before any reply. For example, tapping a row at 2 twice goes 2 →
				// 0 → 1, which ends on ic_followed, not ic_follow2.
				map.put(FROM_FOLLOW_CLICK, new View.OnClickListener() {
					GetFocusResponseBean.Focuses infouce = matchInfo;
					HashMap<String, Object> mymap = map;
					@Override
					public void onClick(View v) {
						String userId = infouce.userId;
						int nRelative = infouce.relative;
						if(nRelative == 2){
							infouce.relative = 0;
							CancelFocus(userId);
							map.put(FROM_FOLLOW, R.drawable.ic_follow);
						}
						else if(nRelative == 1){
							infouce.relative = 0;
							CancelFocus(userId);
							map.put(FROM_FOLLOW, R.drawable.ic_follow);
						}
						else if(nRelative == 0){
							infouce.relative = 1;
							AddFocus(userId);
							mymap.put(FROM_FOLLOW, R.drawable.ic_followed);
						}
						mAdapter.notifyDataSetChanged();
					}
				});
				data.add(map);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(FollowersActivity.this, "没有匹配的用户", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds every row from the focus list. The only caller passes a non-empty list after
	 * already clearing data, so the clear here is a second guard.
	 */
	public void UpdataAdapter(List<GetFocusResponseBean.Focuses> in_list) {
		if (data.size() > 0) {
			data.clear();
		}
		for (int i = 0; i < in_list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			final GetFocusResponseBean.Focuses fouce = in_list.get(i);
			map.put(FROM_USER_NAME, fouce.name);
			map.put(FROM_COMENTER_HEAD, fouce.head);
			if (fouce.signature == null) {
				fouce.signature = "";
			}
			map.put(FROM_USER_TITLE, fouce.signature);
			map.put(FROM_USER_ID, fouce.userId);
			
			if(fouce.relative == 2){
				map.put(FROM_FOLLOW, R.drawable.ic_follow2);
			}else if(fouce.relative == 1){
				map.put(FROM_FOLLOW, R.drawable.ic_followed);
			}else if(fouce.relative == 0){
				map.put(FROM_FOLLOW, R.drawable.ic_follow);
			}
			
			// The body and avatar listeners capture the same id and name, so both open the same
			// UserInfoActivity page for this row.
			map.put(FROM_BODY_CLICK, new View.OnClickListener() {
				String userId = fouce.userId;
				String userName = fouce.name;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					intent.setClass(FollowersActivity.this, UserInfoActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			map.put(FROM_HEAD_CLICK, new View.OnClickListener() {
				String userId = fouce.userId;
				String userName = fouce.name;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					intent.setClass(FollowersActivity.this, UserInfoActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			// Same toggle as in updateAdapter: relative 1 or 2 goes to 0 with a cancel, and 0 goes
			// to 1 with an add. The new state is held in the shared Focuses bean, so the next tap
			// reads the updated value.
			map.put(FROM_FOLLOW_CLICK, new View.OnClickListener() {
				GetFocusResponseBean.Focuses infouce = fouce;
				HashMap<String, Object> mymap = map;
				@Override
				public void onClick(View v) {
					String userId = infouce.userId;
					int nRelative = infouce.relative;
					if(nRelative == 2){
						infouce.relative = 0;
						CancelFocus(userId);
						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					}
					else if(nRelative == 1){
						infouce.relative = 0;
						CancelFocus(userId);
						map.put(FROM_FOLLOW, R.drawable.ic_follow);
					}
					else if(nRelative == 0){
						infouce.relative = 1;
						AddFocus(userId);
						mymap.put(FROM_FOLLOW, R.drawable.ic_followed);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			data.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_edit_avatar:
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.v_user_name:
			A3Dispatcher.go2Input(FollowersActivity.this, "修改姓名", "", "李嘉诚", 50, "bbb", 101, ContentInputActivity.CAN_NOT_BLANK_NULL,
					true, false);
			break;

		case R.id.btn_exit_login:
			Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * The adapter looks up the keys and view ids by layout resource id, so both maps are keyed by
	 * the one layout in resId.
	 */
	private void initAdapter() {
		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);
		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);
		mAdapter = new SocialStreamAdapter(this, data, resId, fromMap, toMap, 32, 16);
		mListView.setAdapter(mAdapter);
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);

		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Builds a contact list from every row. Only the name and the number, with all spaces
			// removed, are kept; for example "138 1234 5678" becomes "13812345678". A null or
			// empty cursor sends nothing.
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<MyContactFriendBean>();

				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);

					String number = cursor.getString(2);

					number = number.replaceAll(" ", "");

					String sortKey = cursor.getString(3);

					int contact_Id = cursor.getInt(4);

					Long photoid = cursor.getLong(5);

					String lookupKey = cursor.getString(6);
					MyContactFriendBean contact = new MyContactFriendBean();
					contact.trueName = name;
					contact.userTele = number;
					list.add(contact);
				}
				if (list.size() > 0) {
					matchFriend(list);
				}
			}
			// The handler owns the cursor, so it is closed here after its rows have been copied.
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	/**
	 * Sends the collected contacts; the reply reaches onHttpSuccess under
	 * "/json/user/getUsersByTeles.json".
	 */
	private void matchFriend(ArrayList<MyContactFriendBean> list) {
		MatchContactReqBean matchContactReqBean = new MatchContactReqBean();
		matchContactReqBean.userTeleInfos = list;
		UserDao.matchUserContact(matchContactReqBean, getCallBack());
	}
}
