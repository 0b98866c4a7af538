/*
 * Shows the current user's home feed of event summaries, fetched page by page through EventDao and
 * kept as one HashMap per row in mDataList, which SocialStreamAdapter draws. Activity creation,
 * each resume and pull-to-refresh call getNewData, whose response replaces the list. Reaching the
 * end calls getOldMore, whose response is appended. Both requests use getCallBack, which restores
 * the requesting call's isGetNew value before onHttpSuccess hands the parsed events to
 * buildDataMapList. Other screens patch rows in place through showMsgCountByEventId, deleteEvent
 * and updateEvent.
 */
package com.yo.thing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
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
import com.yo.thing.bean.request.GetSummaryListByUIdBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.zxing.activity.CaptureActivity;
import com.yo.thing.utils.DateTimeUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页1
 */
public class IndexFragment extends BaseHttpFragment {
    protected static final String TAG = IndexFragment.class.getSimpleName();

    /**
     * Root view, cached so that later getContentView calls reuse it and the list and adapter are
     * set up only once.
     */
    private View contentView;

    private String mTitleText = "事记";

    private A3ListView mListView;
    private SocialStreamAdapter mAdapter;


    /**
     * Row map keys, each bound to the view id at the same position in to.
     */
    private final String FROM_USER_NAME = "commenter_name";
    private final String FROM_EVENT_URL = "event_url";
    private final String FROM_EVENT_USER_COUNT = "event_user_count";
    private final String FROM_EVENT_CLIP_COUNT = "event_clip_count";
    private final String FROM_EVENT_PRAISE_COUNT = "event_praise_count";
    private final String FROM_BODY_CLICK = "body_click";
    private final String FROM_EVENT_NAME = "event_name";
    private final String FROM_HEAD_URL = "head_url";
    private final String FROM_TV_MSG_COUNT = "msg_count";
    private final String FROM_USER_HEAD_CLICK = "user_head_click";
    private final String FROM_EVENT_CREATE_DAY = "event_create_day";
    private final String FROM_EVENT_CREATE_MONTH = "event_create_month";
    private final String FROM_IS_PRIVATE = "is_private";

    /**
     * Row layouts given to the adapter; buildDataMapList marks the top row of a refresh with
     * itemType 0 and every other row with 1.
     */
    private int[] resId = new int[]{R.layout.item_event_first, R.layout.item_event};
    /**
     * Paired with to by index: FROM_EVENT_NAME at index 3 binds tv_fans and FROM_TV_MSG_COUNT at
     * index 11 binds tv_badge; iv_avatar appears twice, taking both the click listener and the
     * head image URL.
     */
    private String[] from = new String[]{
            FROM_USER_HEAD_CLICK, FROM_EVENT_CREATE_MONTH, FROM_EVENT_CREATE_DAY
            , FROM_EVENT_NAME, FROM_EVENT_URL
            , FROM_HEAD_URL, FROM_USER_NAME, FROM_EVENT_USER_COUNT,
            FROM_EVENT_CLIP_COUNT, FROM_EVENT_PRAISE_COUNT,
            FROM_BODY_CLICK, FROM_TV_MSG_COUNT, FROM_IS_PRIVATE
    };
    private int[] to = new int[]{R.id.iv_avatar, R.id.tv_month, R.id.tv_day, R.id.tv_fans, R.id.iv_pic, R.id.iv_avatar
            , R.id.tv_user_name, R.id.tv_user_count
            , R.id.tv_image_count, R.id.tv_like_count, R.id.right_panel, R.id.tv_badge, R.id.iv_isPrivate};

    /**
     * Shared with the adapter; every entry is a HashMap built by buildDataMapList, which other
     * methods cast back, and besides the from keys it holds "creattime", "eventId" and "itemType".
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    /**
     * Request size, and the threshold below which a page is treated as the last one.
     */
    private int pageSize = 10;

    /**
     * True for a refresh and false for load-more; buildDataMapList reads it to choose between
     * replacing and appending.
     */
    boolean isGetNew = true;

    @Override
    public String getTitle(Context context) {
        return mTitleText;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflating only on the first call keeps initView from rebinding listeners and replacing
        // the adapter.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index, container,
                    false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is switched off by onHttpSuccess or onHttpFailure.
        mListView.setPullRefreshing(true);
        getNewData();
    }

    private void initView() {
        Log.i("Index", "show");
        onRightMenuClick();
        mListView = (A3ListView) contentView.findViewById(R.id.listview);
        mListView.setPullRefreshEnable(true);
        mListView.setCanLoadMore(true);
        // Scrolling to the end fetches older rows, and pulling down fetches the newest again.
        mListView.setOnLoadMoreListener(new A3ListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getOldMore();
            }
        });
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewData();
            }
        });
        // Must run after mListView is found, because initAdapter attaches the adapter to it.
        initAdapter();
    }

    protected void onRightMenuClick() {
        contentView.findViewById(R.id.title_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(holderAct, CaptureActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        // Both row layouts use the same keys and view ids.
        Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
        fromMap.put(resId[0], from);
        fromMap.put(resId[1], from);
        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(resId[0], to);
        toMap.put(resId[1], to);
        mAdapter = new SocialStreamAdapter(holderAct, mDataList, resId, fromMap,
                toMap, 32, 16);

        mAdapter.setViewBinder(new SocialStreamAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data,
                                        Object textRepresentation) {
                // The message badge is bound here: null or empty data binds nothing, "0" hides the
                // badge's parent, and any other value such as "3" shows the parent with the text
                // "3条新消息"; the parent must be a FrameLayout for these casts.
                if (view instanceof TextView && view.getId() == R.id.tv_badge) {
                    if (MyString.IsNullOrEmpty(data)) {
                        return true;
                    }
                    if (("" + data).equals("0")) {
                        ((FrameLayout) view.getParent()).setVisibility(View.GONE);
                    } else {
                        ((FrameLayout) view.getParent()).setVisibility(View.VISIBLE);
                        ((TextView) view).setText(data + "条新消息");
                    }
                    return true;
                }

                // Returning false reports that this binder did not handle the view.
                return false;
            }
        });

        // Drops stale rows before the adapter is attached.
        if (mDataList.size() > 0) {
            mDataList.clear();
        }
        mListView.setAdapter(mAdapter);
    }


    /**
     * 事件详情评论后加一条评论文字
     *
     * @param eventId
     * @param msgCount
     */
    public void showMsgCountByEventId(String eventId, int msgCount) {
        if (MyString.IsNullOrEmpty(eventId)) {
            return;
        }
        // Only the first row with the matching eventId changes: its stored count is parsed and
        // raised by one, so "0" becomes "1", and the badge then shows it. The count must stay an
        // integer string for parseInt, and buildDataMapList always writes "0".
        for (int n = 0; n < mDataList.size(); n++) {
            HashMap<String, Object> map = (HashMap) mDataList.get(n);
            String evetntId = (String) map.get("eventId");
            if (eventId.equals(evetntId)) {
                String msgCount1 = String.valueOf(map.get(FROM_TV_MSG_COUNT));
                int n_msgCount1 = Integer.parseInt(msgCount1) + 1;
                map.put(FROM_TV_MSG_COUNT, "" + n_msgCount1);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void getOldMore() {
        if (mDataList.size() == 0) {
            return;
        }
        Map<String, Object> userInfo = new HashMap<String, Object>();
        // The last row is the oldest, and its creattime is the Long stored by buildDataMapList,
        // used here as the request's start time.
        Long lStartTime = (Long) ((HashMap) mDataList.get(mDataList.size() - 1)).get("creattime");

        GetSummaryListByUIdBean bean = new GetSummaryListByUIdBean();
        bean.userId = UserDao.UserId;
        bean.firstFrom = 0;
        bean.needCount = pageSize;
        bean.fromTime = lStartTime;
        bean.needNew = 0;
        // With isGetNew false, the response is appended instead of replacing the list.
        isGetNew = false;
        try {
            // An exception while sending is only printed, and the load-more state is not closed
            // here.
            EventDao.getSummaryListByUId(bean, getCallBack(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first makes getNewData take its empty-list branch: fromTime 0 and needCount
     * pageSize.
     */
    public void firstLoad() {
        isGetNew = true;
        mDataList.clear();
        getNewData();
    }

    /**
     * buildDataMapList assigns every bean it processes, so after a build this holds the last one.
     */
    public EventSummaryListBean.EventSummaryBean eventTemp;

    /**
     * 删除事势
     *
     * @param in_eventid
     */
    public void deleteEvent(String in_eventid) {
        // Removes the first matching row and stops, so removing inside the loop shifts no later
        // index. Every row needs an "eventId", because equals is called on it.
        for (int n = 0; n < mDataList.size(); n++) {
            HashMap<String, Object> map = (HashMap) mDataList.get(n);
            String evetntId = (String) map.get("eventId");
            if (evetntId.equals(in_eventid)) {
                mDataList.remove(map);
                mAdapter.notifyDataSetChanged();
                break;
            }

        }
    }

    /**
     * 编辑后刷新数据
     *
     * @param in_eventid
     */
    public void updateEvent(String in_eventid) {
        // Only redraws when the id is present; the row map is not changed, so the row keeps its
        // stored fields until the next rebuild.
        for (int n = 0; n < mDataList.size(); n++) {
            HashMap<String, Object> map = (HashMap) mDataList.get(n);
            String evetntId = (String) map.get("eventId");
            if (evetntId.equals(in_eventid)) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void getNewData() {
        Long lStartTime = Long.valueOf(0);
        GetSummaryListByUIdBean bean = new GetSummaryListByUIdBean();
        // With rows present, the start time is one below the oldest row's creattime (1000 becomes
        // 999), with needCount -1; with none, it is 0 with needCount pageSize.
        if (mDataList.size() != 0) {
            lStartTime = (Long) ((HashMap) mDataList.get(mDataList.size() - 1)).get("creattime");
            lStartTime = lStartTime - 1;
            bean.needCount = -1;
        } else {
            bean.needCount = pageSize;
        }

        bean.userId = UserDao.UserId;
        bean.firstFrom = 0;
        bean.fromTime = lStartTime;
        bean.needNew = 1;
        // Set now for the request, and set again by the callback when its response arrives.
        isGetNew = true;
        try {
            EventDao.getSummaryListByUId(bean, getCallBack(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 回复到达时按它自己的请求(刷新或加载更多)设 isGetNew
     */
    private RequestCallBack<String> getCallBack(final boolean getNew) {
        // isGetNew is shared, so a refresh and a load-more in flight together would overwrite each
        // other's value; each callback puts back its own request's value before building rows.
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isGetNew = getNew;
                // The callback's user tag is passed on as the request URL that onHttpSuccess
                // matches.
                onHttpSuccess((String) getUserTag(), responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // On failure isGetNew keeps whatever value was set last.
                onHttpFailure(e, msg);
            }
        };
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

        // Only responses from the summary-list URL are handled.
        if ("/json/event/getSummaryListByUId.json".equals(requestUrl)) {
            mListView.setPullRefreshing(false);
            EventSummaryListBean summaryBean = GsonUtils.jsonToBean(responseInfo.result,
                    new EventSummaryListBean());
            List<EventSummaryListBean.EventSummaryBean> list = summaryBean.events;
            // An empty page removes the footer. A null events list builds nothing, but the spinner
            // has already stopped.
            if (list != null && list.size() <= 0) {
                mListView.removeFooterView();
            }
            if (list != null) {
                buildDataMapList(list);
            }
        }

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        mListView.setPullRefreshing(false);
        // Failure stops the refresh spinner, marks load-more as finished with the footer hidden,
        // completes the load and shows a retry toast.
        mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
        mListView.onLoadComplete();
        Toast.makeText(holderAct, "获取数据失败，请刷新重试", Toast.LENGTH_SHORT).show();
    }


    private void buildDataMapList(List<EventSummaryListBean.EventSummaryBean> list) {
        // An empty refresh keeps the current rows; an empty load-more marks the end of the list.
        if (list.size() == 0) {
            //数据已经全部加载完毕
            if (!isGetNew) {//加载老数据
                mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
            }
            return;
        }
        // A refresh rebuilds the list from this response alone; a short page, such as 7 of 10,
        // marks the end.
        if (isGetNew) {//拉取最新数据
            mDataList.clear();
            if (list.size() < pageSize) {
                mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
            }
        }
        for (int n = 0; n < list.size(); n++) {
            EventSummaryListBean.EventSummaryBean eventData;
            // A refresh walks the page backwards and inserts each row at index 0, so the list ends
            // in the server's order; load-more walks forwards and appends.
            if (isGetNew) {
                eventData = list.get(list.size() - n - 1);
            } else {
                eventData = list.get(n);
            }
            eventTemp = eventData;
            final EventSummaryListBean.EventSummaryBean bean = eventData;
            final HashMap<String, Object> map = new HashMap<String, Object>();
            // At n == size-1 the row is list[0], the last one inserted at index 0, so the top row
            // gets itemType 0.
            if (isGetNew && n == list.size() - 1) {
                map.put("itemType", 0);
            } else {
                map.put("itemType", 1);
            }
            map.put(FROM_USER_NAME, eventData.userName);
            map.put(FROM_EVENT_URL, OSSThumbUtils.getEventBg(eventData.bgUrl));
            map.put(FROM_EVENT_NAME, eventData.name);
            map.put(FROM_HEAD_URL,
                    OSSThumbUtils.getHeadThumb(eventData.userHead));
            map.put(FROM_EVENT_USER_COUNT, "" + eventData.userCount);
            // Each rebuild resets the badge count to "0", so counts raised by
            // showMsgCountByEventId last only until the next build.
            map.put(FROM_TV_MSG_COUNT, "0");
            map.put(FROM_EVENT_CLIP_COUNT, "" + eventData.clipCount);
            map.put(FROM_EVENT_PRAISE_COUNT, "" + eventData.praiseCount);
            // Kept as the raw value so that getNewData and getOldMore can use it as a request
            // boundary.
            map.put("creattime", eventData.createdTime);

            // The date is split on "-", with index 1 as the month (given a "月" suffix) and index 2
            // as the day, so the string needs at least three parts.
            String[] strDate = DateTimeUtils
                    .getYearMonthDay(eventData.createdTime).split("\\-");
            map.put(FROM_EVENT_CREATE_DAY, strDate[2]);
            map.put(FROM_EVENT_CREATE_MONTH, strDate[1] + "月");
            map.put("eventId", eventData.eventId);

            // The listeners capture the final bean, so each row opens its own user and its own
            // event.
            map.put(FROM_USER_HEAD_CLICK, new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", bean.userId);
                    intent.putExtra("userName", bean.userName);
                    intent.setClass(holderAct, UserInfoActivity.class);
                    startActivity(intent);
                }
            });
            map.put(FROM_BODY_CLICK, new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("eventId", bean.eventId);
                    intent.setClass(holderAct,
                            EventDetailActivity.class);
                    startActivity(intent);
                }
            });

            // An isPrivate value other than 0 or 1 leaves FROM_IS_PRIVATE unset.
            if (eventData.isPrivate == 0) {
                map.put(FROM_IS_PRIVATE, false);
            } else if (eventData.isPrivate == 1) {
                map.put(FROM_IS_PRIVATE, true);
            }
            if (isGetNew) {
                mDataList.add(0, map);
            } else {
                mDataList.add(map);
            }

        }
        // For load-more, a short page marks the end, and a full page such as 10 of 10 completes
        // the load so scrolling can fetch again.
        if (!isGetNew) {
            if (list.size() < pageSize) {//没超过为默认值，即加载完毕，隐藏footerview的控件
                mListView.onLoadCompleteNoMore(A3ListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
            } else {
                mListView.onLoadComplete();
            }
        }
        // The list is redrawn once, after all rows are built.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first, fetches the newest rows again.
        getNewData();
    }
}
