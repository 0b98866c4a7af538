/*
 * Shows the fans of the user whose id arrives in the "userId" extra and lets the viewer follow or
 * unfollow each one. onCreate builds the list and adapter, then GetFans sends the request. The
 * shared callback delivers the reply to onHttpSuccess, which turns each fan into a row map in data
 * and notifies mAdapter. Pull-to-refresh repeats GetFans, and both the success and failure paths
 * stop the refresh spinner. The follow button flips a fan's relative value and icon locally and
 * fires AddFocus or CancelFocus, whose replies return through the same onHttpSuccess.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.yo.thing.bean.user.GetFansRequestBean;
import com.yo.thing.bean.user.GetFansResponseBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = FansActivity.class.getSimpleName();
    public String m_userId;

    private SocialStreamAdapter mAdapter;
    /**
     * These are the keys of each row map. FROM_BODY_CLICK and FROM_HEAD_CLICK hold the same
     * string, so both name a single map entry.
     */
    private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
    private final String FROM_USER_NAME = "commenter_name";
    private final String FROM_USER_TITLE = "title_name";
    private final String FROM_FOLLOW = "btn_follow";
    private final String FROM_FOLLOW_CLICK = "follow_click";
    private final String FROM_USER_ID = "userId";
    private final String FROM_BODY_CLICK = "head_clkick";
    private final String FROM_HEAD_CLICK = "head_clkick";

    private A3ListView mListView;

    private int[] resId = new int[]{R.layout.item_fans};
    /**
     * from and to each have seven entries and line up by position, pairing each row-map key with
     * the view id at the same index. So iv_follow gets both the icon and the click listener, and
     * the one head-click entry serves both right_panel and iv_avatar.
     */
    private String[] from = new String[]{FROM_COMENTER_HEAD, FROM_USER_NAME, FROM_FOLLOW, FROM_FOLLOW_CLICK, FROM_USER_TITLE,
            FROM_BODY_CLICK, FROM_HEAD_CLICK};

    private int[] to = new int[]{R.id.iv_avatar, R.id.tv_user_name, R.id.iv_follow, R.id.iv_follow, R.id.tv_event_name,
            R.id.right_panel, R.id.iv_avatar};
    /**
     * These are the row maps behind mAdapter. UpdataAdapter refills this same list instance, so
     * the adapter built in initAdapter keeps seeing it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);

        setIphoneTitle("粉丝");

        m_userId = getIntent().getStringExtra("userId");
        initView();
        // initView must run first, because the reply handler uses mListView and mAdapter.
        GetFans();
    }

    public void GetFans() {
        // 请求粉丝列表,结果在回调中处理
        GetFansRequestBean userInfo = new GetFansRequestBean();
        userInfo.userId = m_userId;
        // Exceptions thrown while building or sending the request are only printed.
        try {
            UserDao.GetFans(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        // Any failed request, including follow and unfollow calls, stops the pull-refresh spinner
        // and leaves the rows unchanged.
        mListView.setPullRefreshing(false);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Replies are told apart by request path, because GetFans, AddFocus and CancelFocus all
        // pass getCallBack().
        if ("/json/user/getFansUser.json".equals(requestUrl)) {
            // 解析用户信息
            GetFansResponseBean userInfoBean = GsonUtils.jsonToBean(responseInfo.result, new GetFansResponseBean());
            List<GetFansResponseBean.Fans> list = userInfoBean.fans;
            // A reply with no fans array keeps the previous rows instead of clearing them.
            if (list != null)
                UpdataAdapter(list);

            mListView.setPullRefreshing(false);
        } else if ("/json/user/focusUser.json".equals(requestUrl)) {
            // 解析添加关注
            AddFocusUserResponseBean bean = GsonUtils.jsonToBean(responseInfo.result, new AddFocusUserResponseBean());

        } else if ("/json/user/cancelFocus.json".equals(requestUrl)) {
            // 解析取消关注
            CancelFocusUserResponseBean bean = GsonUtils.jsonToBean(responseInfo.result, new CancelFocusUserResponseBean());
        }
    }

    private void initView() {
        mListView = (A3ListView) findViewById(R.id.listview);

        //设置分隔线样式
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
        //设置分隔线高度为一个像素
        mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()));
        //设置header下方分隔线不显示
        mListView.setHeaderDividersEnabled(false);

        mListView.setPullRefreshEnable(true);
        // Refresh is allowed but load-more is off, so the whole list comes from one request.
        mListView.setCanLoadMore(false);
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                GetFans();
            }
        });
        initAdapter();

    }

    @Override
    public void onClick(View v) {
        // key, value and requestCode go to the input screen opened for the name row, and 101 is
        // the request code its result would come back under.
        String key = "";
        String value = "李嘉诚";
        int requestCode = 101;
        switch (v.getId()) {
            case R.id.v_edit_avatar:
                //修改头像
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();

                break;
            case R.id.v_user_name:
                //修改名字
                A3Dispatcher.go2Input(FansActivity.this, "修改姓名", key, value, 50, "bbb", requestCode, ContentInputActivity.CAN_NOT_BLANK_NULL, true, false);

                break;
            case R.id.btn_exit_login:
                //退出登陆
                Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    //关注接口的访问
    void AddFocus(String in_userId) {
        AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.AddFocus(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消关注接口的访问
    void CancelFocus(String in_userId) {
        CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.CancelFocus(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新Adapter
    public void UpdataAdapter(List<GetFansResponseBean.Fans> in_list) {
        // Clearing and refilling the same list object keeps the adapter's reference valid. An
        // empty in_list leaves the list empty.
        if (data.size() > 0) {
            data.clear();
        }

        //数据处理
        for (int i = 0; i < in_list.size(); i++) {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            final GetFansResponseBean.Fans fans = in_list.get(i);
            // A null signature becomes an empty string, so the title view is given text rather
            // than null.
            if (fans.signature == null)
                fans.signature = "";
            map.put(FROM_USER_NAME, fans.name);
            map.put(FROM_COMENTER_HEAD, fans.head);
            map.put(FROM_USER_TITLE, fans.signature);
            map.put(FROM_USER_ID, fans.userId);

            // relative picks the follow icon: 2 gives ic_follow2, 1 gives ic_followed and 0 gives
            // ic_follow. Any other value stores no icon for the row.
            if (fans.relative == 2) {
                map.put(FROM_FOLLOW, R.drawable.ic_follow2);
            } else if (fans.relative == 1) {
                map.put(FROM_FOLLOW, R.drawable.ic_followed);
            } else if (fans.relative == 0) {
                map.put(FROM_FOLLOW, R.drawable.ic_follow);
            }
            map.put(FROM_HEAD_CLICK, new View.OnClickListener() {
                // The listener copies the id and name when it is built, so later changes to the
                // fan object do not change where it navigates.
                String userId = fans.userId;
                String userName = fans.name;

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    intent.setClass(FansActivity.this, UserInfoActivity.class);
                    startActivityForResult(intent, 1);

                }
            });

            // This put uses the same key as the listener above, so it replaces that one in the
            // map. It opens UserInfoActivity for this fan with request code 1.
            map.put(FROM_HEAD_CLICK, new View.OnClickListener() {

                String userId = fans.userId;
                String userName = fans.name;

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    intent.setClass(FansActivity.this, UserInfoActivity.class);
                    startActivityForResult(intent, 1);
                }

            });
            map.put(FROM_FOLLOW_CLICK, new View.OnClickListener() {
                // infans and mymap refer to this row's own fan and map, so a click changes that
                // row's data before the adapter is notified.
                GetFansResponseBean.Fans infans = fans;
                HashMap<String, Object> mymap = map;

                @Override
                public void onClick(View view) {

                    String userId = infans.userId;
                    int nRelative = infans.relative;
                    // The toggle updates local state without waiting for the server. Relative 2 or
                    // 1 becomes 0 with an unfollow call, and 0 becomes 1 with a follow call. For
                    // example, tapping a fan with relative 2 shows ic_follow, and a second tap
                    // shows ic_followed, not ic_follow2.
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
                    // This redraws the rows from their maps so the new icon appears.
                    mAdapter.notifyDataSetChanged();
                }
            });

            data.add(map);
        }
        // The adapter is notified once, after all rows are built.
        mAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // The adapter takes key and id arrays per row layout. With the single item_fans layout,
        // both maps hold one entry under that id.
        Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
        fromMap.put(resId[0], from);
        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(resId[0], to);
        mAdapter = new SocialStreamAdapter(this, data, resId, fromMap, toMap, 32, 16);
        mListView.setAdapter(mAdapter);

    }
}
