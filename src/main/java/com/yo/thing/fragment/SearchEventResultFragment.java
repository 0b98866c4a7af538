/*
 * Shows event search results. getContentView inflates the shared result layout, finds the list and
 * attaches a SocialStreamAdapter over the data list. BindData then refills that list with one row
 * map per event, holding a thumbnail, the name, a relative creation time and a click listener that
 * opens the event detail screen. BindData uses mAdapter, so it must run after getContentView. The
 * HTTP callbacks do nothing.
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
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEventResultFragment extends BaseHttpFragment {

	private View contentView;
	private A3ListView mListView;
	private SocialStreamAdapter mAdapter;

	/**
	 * Single row layout; its id is also the only key of both maps built in initAdapter.
	 */
	private int[] resId = new int[] { R.layout.item_search_event };

	private final static String FROM_EVENT_PIC = "event_pic";
	private final static String FROM_EVENT_NAME = "event_name";
	private final static String FROM_EVENT_TIME = "event_time";
	private final static String FROM_BODY_CLICK = "body_click";

	/**
	 * Parallel to the to array: the value stored under from[i] in a row map is bound to the view
	 * with id to[i].
	 */
	private String[] from = { FROM_EVENT_PIC, FROM_EVENT_NAME,
			FROM_EVENT_TIME, FROM_BODY_CLICK };
	private int[] to = new int[] { R.id.iv_pic, R.id.tv_event_name,
			R.id.tv_create_time, R.id.right_panel };

	/**
	 * The same instance is handed to the adapter in initAdapter, and BindData clears and refills
	 * it in place.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onHttpSuccess(String requestUrl,
			ResponseInfo<String> responseInfo) {
	}

	@Override
	protected void onHttpFailure(HttpException error, String requestUrl) {
	}

	public SearchEventResultFragment() {

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search_result,
				container, false);
		// initView reads contentView, so inflation must come first.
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
		// Each map holds one entry keyed by resId[0], pairing the row layout with its keys and
		// view ids.
		mAdapter = new SocialStreamAdapter(holderAct, data, resId, fromMap,
				toMap, 32,
				16);

		mListView.setAdapter(mAdapter);
	}

	/**
	 * Replaces all rows with one per event in dataList, in order, then notifies the adapter; an
	 * empty dataList leaves no rows.
	 */
	public void BindData(List<EventSummaryListBean.EventSummaryBean> dataList) {
		if (data.size() > 0) {
			data.clear();
		}

		for (int i = 0; i < dataList.size(); i++) {
			final EventSummaryListBean.EventSummaryBean item = dataList.get(i);

			HashMap<String, Object> map = new HashMap<String, Object>();

			// Every row is given itemType 0, and resId holds only one layout.
			map.put("itemType", 0);
			map.put(FROM_EVENT_PIC, OSSThumbUtils.getHeadThumb(item.bgUrl));
			map.put(FROM_EVENT_NAME, item.name);

			String time = ConvertLongToDate(item.createdTime);
			map.put(FROM_EVENT_TIME, time);

			// item is final, so each listener captures the event it was built for and sends that
			// event's eventId to EventDetailActivity.
			map.put(FROM_BODY_CLICK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("eventId", item.eventId);
					intent.setClass(holderAct, EventDetailActivity.class);
					startActivity(intent);
				}
			});
			
			data.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Formats a creation time relative to now: more than 15 days gives a date; otherwise it gives
	 * days, hours or minutes ago, or the just-now text.
	 */
	private String ConvertLongToDate(Long origTime) {

		// Values below 10000000000 are taken as seconds and scaled to milliseconds, so 1500000000
		// becomes 1500000000000; a millisecond timestamp is left as is.
		if (origTime < 10000000000L) {
			origTime = origTime * 1000;
		}

		Long current = System.currentTimeMillis();

		Long time = current - origTime;

		// Whole days elapsed by integer division, so a difference of 2 days 3 hours gives 2.
		Long day = time / 86400000;

		String s;
		if (day > 15) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			s = formatter.format(origTime);
			String currentYear = String.valueOf(Calendar.getInstance().get(
					Calendar.YEAR));
			String[] temp = s.split("-");
			// Drops the year when it equals the current year, leaving MM-dd; dates from other
			// years keep yyyy-MM-dd.
			if (temp[0].equals(currentYear)) {
				s = temp[1] + "-" + temp[2];
			}
		} else if (day > 0) {
			s = day + "天前";
		} else {
			// Under one day, the remainder after whole days gives the hours, so a 90-minute
			// difference gives 1 hour.
			time = time % 86400000;
			Long hour = time / 3600000;
			if (hour > 0) {
				s = hour + "小时前";
			} else {
				time = time % 3600000;
				time = time / 60000;
				// Needs at least 2 minutes: a 70-second difference gives 1 minute, which falls
				// through to the just-now text.
				if (time > 1) {
					s = time + "分钟前";
				} else {
					s = "刚刚";
				}
			}
		}
		return s;
	}

}
