/*
 * Splits an array of SmileyInfo into fixed-size grid pages for one emoticon type. The type given
 * to the constructor sets the grid shape, the items per page and the popup layout, and the cell
 * size and page count follow from these. initDataSource copies the current page's slice into
 * dataSource, which getCount, getItem and getView read. setCurrentPage clamps the page, rebuilds
 * the slice and notifies the grid. In the small and media types, the cell after the last page slot
 * shows a delete icon.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.yo.thing.R;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.BitmapUtils;
import com.yo.thing.utils.UiTool;

public class EmotionGridAdapter extends BaseAdapter {

    /**
     * Columns per grid row. The screen width is split evenly among them.
     */
    private int rowSize;
    /**
     * Emoticons per page. For the small and media types this is one less than the grid's cell
     * count, which leaves the last cell free for the delete icon.
     */
    private int pageSize;
    private int rowCount;

    private int popupWindowLayout = R.layout.emotion_popup;

    private SmileyParser.SmileyInfo[] allData;
    private Context mContext;
    private int mWidth;
    private int mHeight;


    private EmotionType emotionType;

    public enum EmotionType {

        EMOTION_SMALL,
        EMOTION_MEDIA,
        EMOTION_DOWNLOAD_BIG;
    }


    /**
     * Counts from 1. setCurrentPage keeps it within 1 to pageCount.
     */
    private int currentPage = 1;
    private int pageCount = 0;

    /**
     * The cells of the current page. This array is always rowCount * rowSize long, with null
     * padding after the last item.
     */
    private SmileyParser.SmileyInfo[] dataSource;

    public EmotionGridAdapter(SmileyParser.SmileyInfo[] si, Context context, EmotionType et) {
        allData = si;
        mContext = context;
        emotionType = et;
        // init must run first, because the size and page math below divides by rowSize, rowCount
        // and pageSize.
        init();

        Resources resources = context.getResources();
        // For example, a 1080 px wide screen in small mode gives 1080 / 7 = 154 px per cell. The
        // height divides 128 dp among the rows, so density 2 gives (int)(256 / 3) = 85 px.
        mWidth = resources.getDisplayMetrics().widthPixels / rowSize;
        mHeight = (int) (128 * UiTool.getDensity(context) / rowCount);
        // Ceiling division: 45 items with pageSize 20 give 44 / 20 + 1 = 3 pages. An empty array
        // gives 1 page, because -1 / 20 truncates to 0.
        pageCount = (si.length - 1) / pageSize + 1;
        initDataSource();
    }

    private void init() {
        switch (emotionType) {

            case EMOTION_SMALL:
                pageSize = 20;
                rowCount = 3;
                rowSize = 7;
                popupWindowLayout = R.layout.emotion_popup;
                break;
            case EMOTION_MEDIA:
                rowCount = 2;
                pageSize = 9;
                rowSize = 5;
                popupWindowLayout = R.layout.emotion_popup_big;
                break;

            case EMOTION_DOWNLOAD_BIG:
                rowCount = 2;
                pageSize = 8;
                rowSize = 4;
                popupWindowLayout = R.layout.emotion_popup_big_gif;
                break;
        }
    }

    public EmotionType getEmotionType() {
        return emotionType;
    }

    public void setEmotionType(EmotionType emotionType) {
        this.emotionType = emotionType;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Clamps pages that are out of range, so 0 becomes 1 and 5 becomes 3 when there are 3 pages.
     * It rebuilds and notifies only when the page actually changes.
     */
    public void setCurrentPage(int currentPage) {
        if (currentPage <= 0) {
            currentPage = 1;
        }

        if (currentPage > pageCount) {
            currentPage = pageCount;
        }

        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            initDataSource();
            notifyDataSetChanged();
        }
    }

    /**
     * Copies items from (page - 1) * pageSize up to page * pageSize, capped at the array length,
     * into a new array. For example, page 3 of 45 items with pageSize 20 copies items 40 to 44
     * into slots 0 to 4 and leaves the rest null. Every type's cell count is at least pageSize, so
     * k stays in range.
     */
    private void initDataSource() {
        int startIndex = (currentPage - 1) * pageSize;
        int endIndex = currentPage * pageSize;

        if (endIndex > allData.length) {
            endIndex = allData.length;
        }

        int k = 0;
        dataSource = new SmileyParser.SmileyInfo[rowCount * rowSize];

        for (int i = startIndex; i < endIndex; i++) {
            dataSource[k] = allData[i];
            k++;
        }
    }

    /**
     * Counts every grid cell, empty ones included, so the grid keeps the same shape on the last
     * page.
     */
    public int getCount() {
        return dataSource.length;
    }

    public Object getItem(int position) {
        return dataSource[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The delete cell is at index pageSize, which is the last cell: 20 of 21 for small and 9 of 10
     * for media. The download type fills all 8 cells and has no delete cell.
     */
    public boolean isDeletePosition(int position) {
        return emotionType != EmotionType.EMOTION_DOWNLOAD_BIG && position == pageSize;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        SmileyParser.SmileyInfo si = dataSource[position];

        // Recycled views come from this adapter and so are ImageViews. The size params are reset
        // on every call.
        if (convertView == null) {
            convertView = new ImageView(mContext);
        }
        ImageView emoView = (ImageView) convertView;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, mHeight);
        convertView.setLayoutParams(params);

        if (si == null) {
            // Clears any image left over from a recycled cell before the delete icon may be set.
            emoView.setImageDrawable(null);
            if (emotionType != EmotionType.EMOTION_DOWNLOAD_BIG && position == pageSize) {
                emoView.setImageResource(R.drawable.emotion_delete_state);
                emoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else if (dataSource[position].type == SmileyParser.RESOURCE_TYPE_DRAWABLE_RES_ID) {
            // 内置表情：res 为图片资源id
            emoView.setImageResource((Integer) dataSource[position].res);
            emoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (dataSource[position].type == SmileyParser.RESOURCE_TYPE_EMOTION_PACKAGE) {
            // 下载的表情包：res 为 EmotionPackage

            EmotionPackage ep = (EmotionPackage) dataSource[position].res;

            // Downloaded thumbnails load from a local file URI. BitmapUtils.eraseBGForSDK19 is
            // applied to non-null bitmaps before display, a broken-picture image is shown on
            // failure, and images are cached in memory.
            ImageLoaderUtils.displayImageForIv(emoView,
                    ImageDownloader.Scheme.FILE.wrap(ep.thumbFileName),
                    new DisplayImageOptions.Builder()
                            .preProcessor(new BitmapProcessor() {
                                @Override
                                public Bitmap process(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        return BitmapUtils.eraseBGForSDK19(bitmap);
                                    } else {
                                        return bitmap;
                                    }
                                }
                            })
                            .showImageOnFail(R.drawable.talk_pic_breaked)
                            .cacheInMemory(true)
                            .build());

        }
        // The tag carries the cell's SmileyInfo, which is null for empty and delete cells, for
        // code that reads the clicked view.
        emoView.setTag(si);
        emoView.setBackgroundResource(android.R.color.transparent);
        return emoView;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowSize() {
        return rowSize;
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    public int getPopupWindowLayout() {
        return popupWindowLayout;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }


}
