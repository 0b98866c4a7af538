/*
 * Lists popular users. Each row shows an avatar, a name, a follow button and a nested list of that
 * user's events. Tapping follow changes the row's BigGun.relative at once and sends an add or
 * cancel request through UserDao. The callback does nothing on success; on failure it restores the
 * old value, refreshes and shows a toast. Taps on the user header or on an event start
 * UserInfoActivity or EventDetailActivity with ids from the bound item. setDarenList replaces the
 * data without refreshing, so callers call notifyDataSetChanged.
 */
package com.yo.thing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.R;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.activity.UserInfoActivity;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.bean.event.GetHotEventExpertBean;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.DateTimeUtils;
import com.yo.thing.utils.OSSThumbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门达人: 头像、名字、关注按钮, 下面是他的事件
 * (点击头像一栏打开 UserInfoActivity("userId", "userName"), 点击事件打开 EventDetailActivity("eventId"))
 */
public class HotEventDarenAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<GetHotEventExpertBean.BigGun> mDarenList = new ArrayList<GetHotEventExpertBean.BigGun>();

    public HotEventDarenAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDarenList(List<GetHotEventExpertBean.BigGun> darenList) {
        // Keeps the caller's list by reference; null becomes an empty list, so getCount returns 0.
        mDarenList = darenList != null ? darenList : new ArrayList<GetHotEventExpertBean.BigGun>();
    }

    @Override
    public int getCount() {
        return mDarenList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDarenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hot_daren_item_layout, parent, false);
        }
        // Declared final so each listener created below acts on the item bound now. Listeners are
        // replaced on every bind, so recycled rows do not keep stale ones.
        final GetHotEventExpertBean.BigGun daren = mDarenList.get(position);
        ImageLoaderUtils.displayImageForDefaultHead((ImageView) convertView.findViewById(R.id.rivDarenHead),
                OSSThumbUtils.getHeadThumb(daren.head));
        ((TextView) convertView.findViewById(R.id.tvHotEventExpertName)).setText(daren.name);
        convertView.findViewById(R.id.rlExpertInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, UserInfoActivity.class)
                        .putExtra("userId", daren.userId).putExtra("userName", daren.name));
            }
        });

        TextView btnFollow = (TextView) convertView.findViewById(R.id.btnDarenFollow);
        // relative: 0 未关注, 1 已关注, 2 互相关注
        btnFollow.setText(daren.relative == 0 ? "+ 关注" : "已关注");
        // Hidden on the row of the logged-in user (UserDao.UserId); a null userId keeps the button
        // visible.
        btnFollow.setVisibility(daren.userId != null && daren.userId.equals(UserDao.UserId) ? View.GONE : View.VISIBLE);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFocus(daren);
            }
        });

        ListView lvEvents = (ListView) convertView.findViewById(R.id.lvDarenEvents);
        // A fresh nested adapter is created on each bind, so the nested list tracks the current
        // user's events.
        lvEvents.setAdapter(new DarenEventAdapter(daren.eventSummaryModels));
        return convertView;
    }

    /** 关注或取消关注, 先改界面, 失败时改回来 */
    private void changeFocus(final GetHotEventExpertBean.BigGun daren) {
        // Captured before the change, so a failure restores the exact earlier value: 2 becomes 0
        // when cancelling, and goes back to 2 if the request fails.
        final int oldRelative = daren.relative;
        // One callback serves both add and cancel. Success leaves the value that was already set
        // on screen.
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Restoring the value alone would not redraw the row, so notifyDataSetChanged
                // follows.
                daren.relative = oldRelative;
                notifyDataSetChanged();
                Toast.makeText(mContext, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        // relative changes before each UserDao call. An exception from that call is only printed,
        // not rethrown.
        try {
            // Any non-zero value, 1 or 2, takes the cancel path.
            if (oldRelative == 0) {
                AddFocusUserRequestBean req = new AddFocusUserRequestBean();
                req.focusId = daren.userId;
                daren.relative = 1;
                UserDao.AddFocus(req, callBack);
            } else {
                CancelFocusUserRequestBean req = new CancelFocusUserRequestBean();
                req.focusId = daren.userId;
                daren.relative = 0;
                UserDao.CancelFocus(req, callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshes at once, so the button text flips before the server replies.
        notifyDataSetChanged();
    }

    /** 达人的事件: 名字和创建时间 */
    private class DarenEventAdapter extends BaseAdapter {

        private List<EventSummaryListBean.EventSummaryBean> events;

        DarenEventAdapter(List<EventSummaryListBean.EventSummaryBean> events) {
            // Null becomes an empty list, so users without events get an empty nested list.
            this.events = events != null ? events : new ArrayList<EventSummaryListBean.EventSummaryBean>();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hot_daren_event_item_layout, parent, false);
            }
            final EventSummaryListBean.EventSummaryBean event = events.get(position);
            // The click is bound to rlDarenEventItem, not to the whole row view.
            convertView.findViewById(R.id.rlDarenEventItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, EventDetailActivity.class).putExtra("eventId", event.eventId));
                }
            });
            ((TextView) convertView.findViewById(R.id.tvExpertEventName)).setText(event.name);
            ((TextView) convertView.findViewById(R.id.tvExpertEventCreateTime))
                    .setText(DateTimeUtils.dateDiffStr(event.createdTime));
            return convertView;
        }
    }
}
