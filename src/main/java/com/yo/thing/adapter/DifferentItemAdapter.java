/*
 * Fills one outer list from a single mixed list with three kinds of rows: a title text, a nested
 * ListView of events with large images, or a nested two-column GridView of events with small
 * images. getItemViewType takes each row's type straight from the item's getItemType. getView
 * inflates the matching layout and builds a fresh EventAdapter over that item's events, using the
 * layout and view ids for that look. Grid rows get an explicit height from fitGridHeight, so every
 * cell shows inside the scrolling outer list. Callers add items through addItem or getDataList and
 * then call notifyDataSetChanged themselves.
 */
package com.yo.thing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.thing.R;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.bean.entity.Data;
import com.yo.thing.bean.entity.TitleData;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.OSSThumbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门列表: 分类标题(TitleData, itemType 1), 大图事件列表(Data, itemType 0), 小图事件网格(Data, itemType 2)
 */
public class DifferentItemAdapter extends BaseAdapter {

    /**
     * These values must equal what TitleData and Data return from getItemType. getItemViewType
     * passes that number through unchanged, and BaseAdapter needs it within 0 to
     * getViewTypeCount()-1.
     */
    private static final int TYPE_LIST = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_GRID = 2;
    /**
     * Used both for setNumColumns and for the row count in fitGridHeight, so the measured height
     * and the drawn grid agree.
     */
    private static final int GRID_COLUMNS = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Object> mDataList = new ArrayList<Object>();

    public DifferentItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up only after
     * notifyDataSetChanged.
     */
    public List<Object> getDataList() {
        return mDataList;
    }

    /** TitleData 或 Data */
    public void addItem(Object item) {
        // Appends without refreshing the view.
        mDataList.add(item);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type value that getItemType can return, or view recycling gets an index
        // out of range.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mDataList.get(position);
        // Any item that is not a TitleData is cast to Data, so an object of another class throws
        // ClassCastException here.
        return item instanceof TitleData ? ((TitleData) item).getItemType() : ((Data) item).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mDataList.get(position);
        // Type 0 and any other unknown value fall to the default branch and render as a list row.
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.hot_title_layout, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvHotItemTitle)).setText(((TitleData) item).getTitle());
                break;
            case TYPE_GRID:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.hot_gridview_layout, parent, false);
                }
                GridView grid = (GridView) convertView.findViewById(R.id.gdHotItem);
                grid.setNumColumns(GRID_COLUMNS);
                // A new adapter is set on every bind, including recycled rows, so the nested grid
                // always shows this item's events and never the previous ones.
                grid.setAdapter(new EventAdapter(((Data) item).getEvent(), R.layout.hot_benzhou_item_layout,
                        R.id.ivBenzhouEventBg, R.id.tvBenzhouEventName));
                // Must come after setAdapter, because fitGridHeight reads the count and the first
                // cell from the grid's adapter.
                fitGridHeight(grid);
                break;
            default:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.hot_listview_layout, parent, false);
                }
                ListView list = (ListView) convertView.findViewById(R.id.lvHotItem);
                // Unlike the grid branch, the nested list gets no height fitting here.
                list.setAdapter(new EventAdapter(((Data) item).getEvent(), R.layout.hot_jingcai_item_layout,
                        R.id.ivHotEventBg, R.id.tvHotEventName));
                break;
        }
        return convertView;
    }

    /** 嵌在列表里的网格不滚动: 高度按行数撑开 */
    private void fitGridHeight(GridView grid) {
        // Measures only the first cell and assumes every cell has that height.
        ListAdapter adapter = grid.getAdapter();
        int height = 0;
        if (adapter.getCount() > 0) {
            View item = adapter.getView(0, null, grid);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Rounds up: 5 events over 2 columns gives (5+1)/2 = 3 rows.
            int rows = (adapter.getCount() + GRID_COLUMNS - 1) / GRID_COLUMNS;
            // Example: 3 rows with 200px cells, 10px vertical spacing and 8px padding top and
            // bottom gives 600 + 20 + 16 = 636px.
            height = rows * item.getMeasuredHeight() + (rows - 1) * grid.getVerticalSpacing()
                    + grid.getPaddingTop() + grid.getPaddingBottom();
        }
        // An empty adapter leaves height 0, which collapses the grid. The existing LayoutParams
        // are changed in place, and the change takes effect when the returned row is laid out.
        grid.getLayoutParams().height = height;
    }

    /** 一组事件: 背景图和名字, 点击打开 EventDetailActivity("eventId") */
    private class EventAdapter extends BaseAdapter {

        /**
         * Never null, because the constructor replaces a null list with an empty one.
         */
        private List<EventSummaryListBean.EventSummaryBean> events;
        private int layoutRes;
        private int imageId;
        private int nameId;

        EventAdapter(List<EventSummaryListBean.EventSummaryBean> events, int layoutRes, int imageId, int nameId) {
            this.events = events != null ? events : new ArrayList<EventSummaryListBean.EventSummaryBean>();
            this.layoutRes = layoutRes;
            this.imageId = imageId;
            this.nameId = nameId;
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
                convertView = mInflater.inflate(layoutRes, parent, false);
            }
            final EventSummaryListBean.EventSummaryBean event = events.get(position);
            // The listener is set again on every bind, so a recycled cell opens the event at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, EventDetailActivity.class).putExtra("eventId", event.eventId));
                }
            });
            // The stored bgUrl is first turned into a thumbnail address by
            // OSSThumbUtils.getEventBg.
            ImageLoaderUtils.displayImageForIv((ImageView) convertView.findViewById(imageId),
                    OSSThumbUtils.getEventBg(event.bgUrl));
            ((TextView) convertView.findViewById(nameId)).setText(event.name);
            return convertView;
        }
    }
}
