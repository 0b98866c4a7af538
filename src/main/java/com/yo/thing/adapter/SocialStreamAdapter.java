/*
 * Generic list adapter over a List of Maps, like SimpleAdapter but with several row layouts. A
 * row's "itemType" is an index into resIds. The chosen layout id then keys mFrom and mTo, which
 * pair Map keys with the view ids to fill. For each pair, an optional ViewBinder gets the first
 * chance; otherwise bindView sets a click listener, visibility, image, button drawable or text,
 * depending on the value's type. Avatar image views are recognised by id and loaded with rounded
 * placeholder options; all other images use plain cached options.
 */
package com.yo.thing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yo.thing.R;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * 类似 SimpleAdapter 的通用列表适配器: 每行一个 Map, 行里的 "itemType" 选 resIds 里的布局,
 * from/to 按布局 id 给出要绑定的 key 和 View id
 */
public class SocialStreamAdapter extends BaseAdapter {

    /** 自己绑定一个 View 时返回 true; data 是这个 key 的值, rowData 是整行的 Map */
    public static interface ViewBinder {
        /**
         * Returning false lets the default bindView run for this view.
         */
        boolean setViewValue(View view, Object data, Object rowData);
    }

    /** 按头像加载的图片 View */
    private static final int[] HEAD_IDS = { R.id.iv_avatar, R.id.iv_clip_comment_user_head };

    /**
     * Held by reference, so changes made by the caller need notifyDataSetChanged.
     */
    private List<Map<String, Object>> mData;
    /**
     * The position in this array is the view type, so row itemType n uses mResIds[n].
     */
    private int[] mResIds;
    /**
     * Keyed by layout resource id, not by type index; mTo uses the same keys.
     */
    private Map<Integer, String[]> mFrom;
    private Map<Integer, int[]> mTo;
    private int mHeadRadius;
    private int mEmptyResForHead;
    private ViewBinder mViewBinder;
    private LayoutInflater mInflater;
    private DisplayImageOptions mHeadOptions;
    private DisplayImageOptions mImageOptions;

    /**
     * @param headSize   头像大小(像素); 图片按 View 的大小加载, 不用它
     * @param headRadius 头像圆角(像素)
     */
    public SocialStreamAdapter(Context context, List<Map<String, Object>> data, int[] resIds,
            Map<Integer, String[]> from, Map<Integer, int[]> to, int headSize, int headRadius) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResIds = resIds;
        mFrom = from;
        mTo = to;
        mHeadRadius = headRadius;
        // Non-avatar images have no placeholders. Resetting before loading stops a recycled view
        // from briefly showing its previous picture.
        mImageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Called after mHeadRadius is set because the rounded displayer reads it; mEmptyResForHead
        // is still 0 at this point.
        buildHeadOptions();
    }

    /** 头像为空或加载失败时显示的图 */
    public void setEmptyResForHead(int drawableRes) {
        mEmptyResForHead = drawableRes;
        // Rebuilt because the options object captured the old drawable when it was built.
        buildHeadOptions();
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    private void buildHeadOptions() {
        // The same drawable is used while loading, for an empty address and on failure.
        mHeadOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageOnLoading(mEmptyResForHead).showImageForEmptyUri(mEmptyResForHead)
                .showImageOnFail(mEmptyResForHead).displayer(new RoundedBitmapDisplayer(mHeadRadius))
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per layout; every itemType in the data must be below this count.
        return mResIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = mData.get(position).get("itemType");
        // A missing or non-Integer itemType selects the first layout. An Integer outside 0 to
        // resIds.length-1 makes getView throw ArrayIndexOutOfBoundsException.
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int res = mResIds[getItemViewType(position)];
        // A recycled view is reused as is, because ListView only hands back a view of the same
        // type.
        View row = convertView != null ? convertView : mInflater.inflate(res, parent, false);
        Map<String, Object> rowData = mData.get(position);
        // Both maps need an entry for every layout in resIds; a missing one leaves from or to
        // null, and the loop's length check then throws.
        String[] from = mFrom.get(res);
        int[] to = mTo.get(res);
        // Pairs beyond the shorter array are ignored. For example, 3 keys and 2 ids bind only the
        // first two keys.
        for (int i = 0; i < Math.min(from.length, to.length); i++) {
            View v = row.findViewById(to[i]);
            // Ids that are absent from this layout are skipped.
            if (v == null) {
                continue;
            }
            Object data = rowData.get(from[i]);
            if (mViewBinder != null && mViewBinder.setViewValue(v, data, rowData)) {
                continue;
            }
            bindView(v, data);
        }
        return row;
    }

    /**
     * 点击监听 -> setOnClickListener; Boolean -> 显示/隐藏; ImageView: Integer 为图片资源, 其他为图片地址;
     * CompoundButton: Integer 为按钮图; TextView: 文字. 有内容的 View 都显示出来
     */
    private void bindView(View v, Object data) {
        // A null value leaves the view untouched, so a recycled row keeps that view's earlier
        // content and visibility.
        if (data == null) {
            return;
        }
        // Checked first, so a listener value works on any kind of view.
        if (data instanceof View.OnClickListener) {
            v.setOnClickListener((View.OnClickListener) data);
        } else if (data instanceof Boolean) {
            // A Boolean only toggles visibility, whatever the view type.
            v.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
        } else if (v instanceof ImageView) {
            v.setVisibility(View.VISIBLE);
            // An Integer is taken as a drawable resource; any other value is loaded from its
            // toString() as an image address.
            if (data instanceof Integer) {
                ((ImageView) v).setImageResource((Integer) data);
            } else {
                ImageLoaderUtils.displayImageForIv((ImageView) v, data.toString(),
                        isHead(v) ? mHeadOptions : mImageOptions);
            }
        } else if (v instanceof CompoundButton && data instanceof Integer) {
            // CompoundButton extends TextView, so a non-Integer value for it falls through to the
            // text branch below. A plain View given a non-listener, non-Boolean value is left
            // alone.
            v.setVisibility(View.VISIBLE);
            ((CompoundButton) v).setButtonDrawable((Integer) data);
        } else if (v instanceof TextView) {
            v.setVisibility(View.VISIBLE);
            ((TextView) v).setText(data instanceof CharSequence ? (CharSequence) data : data.toString());
        }
    }

    private boolean isHead(View v) {
        // Avatars are recognised only by view id, matched against HEAD_IDS.
        for (int id : HEAD_IDS) {
            if (v.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
