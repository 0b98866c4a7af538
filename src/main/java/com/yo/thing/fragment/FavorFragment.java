/*
 * Shows the user's favourite clips in a staggered grid, fetches them page by page through
 * ClipDao.getMyFavor, and opens a clip's detail screen on tap. m_list holds the clip beans that
 * getView and the click handler read, while the ArrayAdapter's own items are only url strings that
 * set the row count; UpDataList and DelFavority change both together so indexes line up.
 * GetFavority asks for clips newer than the first entry, GetMyMore for clips older than the last,
 * fired when scrolling stops at the bottom. onHttpSuccess parses replies and UpDataList prepends
 * or appends them.
 */
package com.yo.thing.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.bean.clip.GetMyFavorReqBean;
import com.yo.thing.bean.clip.GetMyFavorRespBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.utils.ColorTranslator;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.OSSThumbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavorFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    protected static final String TAG = FavorFragment.class.getSimpleName();
    private View contentView;
    private StaggeredGridView mStaggeredGridView;
    private StaggeredListAdapter mAdapter;
    /**
     * Page index this fragment reports with each forwarded scroll event.
     */
    private int mCurrentPagerPos = 2;
    /**
     * Last visible position and its screen y from the previous idle stop at the bottom;
     * onScrollStateChanged resets both to 0 otherwise.
     */
    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    /**
     * Created in onHttpSuccess on the first reply and null until then; index 0 is treated as the
     * newest clip and the last entry as the oldest.
     */
    List<GetMyFavorRespBean.Clips> m_list;
    public String m_userId;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_favor, container, false);
        initView();
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the listener set in initView with one that also forwards to this fragment, so
        // onScrollStateChanged and onScroll run only from here on; the two true flags pause image
        // loading while scrolling and while flinging.
        mStaggeredGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));

    }

    private void initView() {

        mStaggeredGridView = (StaggeredGridView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        View placeHolderView = holderAct.getLayoutInflater()
                .inflate(R.layout.view_header_placeholder, mStaggeredGridView, false);
        // The placeholder header takes the first grid position, so click positions are shifted by
        // one.
        mStaggeredGridView.addHeaderView(placeHolderView);
        mStaggeredGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, null));
        mStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // ArrayAdapter uses an item's own index as its id, so id indexes m_list directly
                // while position also counts the header row.
                if (id >= 0 && m_list.size() > 0) {

                    GetMyFavorRespBean.Clips clip = m_list.get((int) id);

                    Intent intent = new Intent();
                    intent.putExtra("clipId", clip.clipId);
                    intent.putExtra("flag", "fav");
                    intent.setClass(holderAct, ClipDetailActivity.class);
                    // Opens the detail screen for the tapped clip, passing its clipId and the flag
                    // fav, with request code 3.
                    startActivityForResult(intent, 3);

                }
            }
        });
        initAdapter();

    }


    private void initAdapter() {
        // The text view id only matters for ArrayAdapter's default getView, which the getView
        // below replaces.
        mAdapter = new StaggeredListAdapter(holderAct, R.id.tv_user_name,
                ImageLoader.getInstance());
        mStaggeredGridView.setAdapter(mAdapter);
        // The adapter starts empty; rows appear only once UpDataList adds urls.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


        if (scrollState == SCROLL_STATE_IDLE) {

            // getCount includes the header row, so this holds when the last item is on screen.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {

                // The last child's screen y tells a fresh arrival at the bottom apart from a
                // second stop at the same spot.
                View v = view.getChildAt(view.getChildCount() - 1);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                // A new position and y mean a first arrival: store both and request older clips,
                // returning so the stored pair survives. E.g. stored (0, 0), a stop with position
                // 20 at y 900 stores (20, 900) and loads; stopping again at (20, 900) takes the
                // else branch, loads again, then the pair resets to (0, 0).
                if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {//第一次拖至底部
                    getLastVisiblePosition = view.getLastVisiblePosition();
                    lastVisiblePositionY = y;
                    GetMyMore();
                    return;
                } else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
                    //如果是自己
                    GetMyMore();
                }
            }
            // Reached when not at the bottom or after a repeat stop, so the next arrival counts as
            // new.
            getLastVisiblePosition = 0;
            lastVisiblePositionY = 0;
        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mScrollTabHolder may be unset, so forwarding is skipped until one is given.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mCurrentPagerPos);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void adjustScroll(final int scrollHeight) {
        // Offsets only while the header row is still the first visible item; once scrolled past it
        // the grid is left alone.
        if (mStaggeredGridView.getFirstVisiblePosition() >= 1) {
            return;
        }

        // post defers the shift to the view's message queue, so it runs on the UI thread after the
        // current work.
        mStaggeredGridView.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) mStaggeredGridView).offsetChildrenTopAndBottom(scrollHeight);
            }
        });
    }

    /**
     * Staggered grid view adapter
     *
     */
    public class StaggeredListAdapter extends ArrayAdapter<String> {

        /**
         * Height-to-width ratio per position, so a recycled cell gets the same height each time;
         * 0.0 marks a position not yet computed.
         */
        private final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

        private Context mContext;
        private final LayoutInflater mLayoutInflater;
        private final Random mRandom;
        private final ArrayList<Integer> mBackgroundColors;

        private ImageLoader mImageLoader;

        public StaggeredListAdapter(Context context, int textViewResourceId, ImageLoader imageLoader) {
            super(context, textViewResourceId);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mRandom = new Random();
            mBackgroundColors = new ArrayList<Integer>();
            // Colour resource ids, not colour values, since they go to setBackgroundResource.
            mBackgroundColors.add(R.color.theme_orange);
            mBackgroundColors.add(R.color.green);
            mBackgroundColors.add(R.color.blue);
            mBackgroundColors.add(R.color.theme_red);
            mBackgroundColors.add(R.color.light_gray);

            mImageLoader = imageLoader;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {


                if (position > m_list.size()) {
                    return null;
                }


                ViewHolder vh;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.item_favor, parent, false);

                    vh = new ViewHolder();
                    vh.ivPic = (DynamicHeightImageView) convertView.findViewById(R.id.iv_dynamic_pic);

                    convertView.setTag(vh);


                } else {

                    vh = (ViewHolder) convertView.getTag();

                }

                GetMyFavorRespBean.Clips clip = m_list.get(position);

                // The ratio comes from the clip's dpi, falling back to a random one, and is cached
                // by position.
                double positionHeight = getPositionRatio(position, clip.dpi);

                // Cycles through the five background colours; e.g. position 7 gives 7 % 5 = 2, the
                // third entry.
                int i = position >= mBackgroundColors.size() ? position % mBackgroundColors.size() : position;
                convertView.setBackgroundResource(mBackgroundColors.get(i));

                Log.d(TAG, "getView position:" + position + " h:" + positionHeight);

                vh.ivPic.setHeightRatio(positionHeight);

                // Placeholder colour chosen by position % 10, e.g. position 13 gives 3; it shows
                // while loading, for an empty url and on failure.
                int colorPos = position % 10;
                int color = ColorTranslator.translate(colorPos);

                // Built on every call; RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4,
                // and images are cached in memory and on disk.
                DisplayImageOptions colorDisplayOpts = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(color)
                        .showImageOnLoading(color)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .showImageOnFail(color)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .build();
                // The thumbnail url is derived from clip.url by OSSThumbUtils.
                mImageLoader.displayImage(OSSThumbUtils.getClipThumb(clip.url), vh.ivPic, colorDisplayOpts);

                return convertView;

            } catch (Exception e) {
                // Any exception, such as a malformed dpi, is printed and the cell is returned as
                // it stands.
                e.printStackTrace();
                return convertView;
            }
        }

        private double getPositionRatio(final int position, String dpi) {
            // Default 0.0 means not cached, which triggers the computation below.
            double ratio = sPositionHeightRatios.get(position, 0.0);
            // if not yet done generate and stash the columns height
            if (ratio == 0) {
                Log.d(TAG, "getPositionRatio:" + position + " ratio:" + ratio);

                // dpi is read as width*height; e.g. 640*960 gives 960 / 640 = 1.5. Without a * a
                // random ratio is used; a height of 0 leaves the ratio 0, which is stored but
                // still reads as uncached next time, and non-numeric parts throw
                // NumberFormatException up to getView.
                String[] strs = dpi.split("\\*");
                if (strs.length > 1) {
                    double iClipWidth = Double.parseDouble(strs[0]);
                    double iClipHeight = Double.parseDouble(strs[1]);
                    if (iClipHeight != 0) ratio = iClipHeight / iClipWidth;

                } else {
                    ratio = getRandomHeightRatio();
                }

                sPositionHeightRatios.append(position, ratio);
            }
            return ratio;
        }

        private double getRandomHeightRatio() {
            // nextDouble lies in [0, 1), so the ratio lies in [1.0, 1.5).
            return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5
            // the width
        }

        class ViewHolder {
            DynamicHeightImageView ivPic;
        }
    }

    public void SetUserID(String in_id) {
        m_userId = in_id;
    }

    /**
     * Removes the first clip with a matching clipId from both lists; ArrayAdapter.remove drops the
     * first equal url string, keeping the two lists the same length.
     */
    public void DelFavority(String in_clipId) {

        for (int n = 0; n < m_list.size(); n++) {
            GetMyFavorRespBean.Clips clip = m_list.get(n);
            if (clip.clipId.equals(in_clipId)) {

                mAdapter.remove(clip.url);
                m_list.remove(clip);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void GetMyMore() {

        // Older page: from the last clip's createdTime with needNew 0 and needCount 10; with no
        // clips it sends fromTime -1, needNew 1 and needCount -1.
        GetMyFavorReqBean myFavority = new GetMyFavorReqBean();
        myFavority.userId = m_userId;

        if (m_list != null && m_list.size() > 0) {

            GetMyFavorRespBean.Clips clip = m_list.get(m_list.size() - 1);
            myFavority.firstFrom = 0;
            myFavority.fromTime = clip.createdTime;
            myFavority.needNew = 0;
            myFavority.needCount = 10;
        } else {
            myFavority.firstFrom = 0;
            myFavority.fromTime = -1;
            myFavority.needNew = 1;
            myFavority.needCount = -1;
        }
        try {
            // Exceptions raised while sending are only printed.
            ClipDao.getMyFavor(myFavority, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GetFavority() {

        GetMyFavorReqBean myFavority = new GetMyFavorReqBean();
        myFavority.userId = m_userId;

        // Newer clips: from the first clip's createdTime with needNew 1 and needCount -1; with no
        // clips it asks for a first page with fromTime -1, needNew 1 and needCount 10.
        if (m_list != null && m_list.size() > 0) {

            GetMyFavorRespBean.Clips clip = m_list.get(0);
            myFavority.firstFrom = 0;
            myFavority.fromTime = clip.createdTime;
            myFavority.needNew = 1;
            myFavority.needCount = -1;
        } else {
            myFavority.firstFrom = 0;
            myFavority.fromTime = -1;
            myFavority.needNew = 1;
            myFavority.needCount = 10;
        }
        try {
            ClipDao.getMyFavor(myFavority, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

        // Only the favourites endpoint is handled; its JSON is parsed into GetMyFavorRespBean.
        if ("/json/clip/favorite/get.json".equals(requestUrl)) {

            GetMyFavorRespBean myBean = GsonUtils.jsonToBean(responseInfo.result, new GetMyFavorRespBean());
            List<GetMyFavorRespBean.Clips> datalist = myBean.clips;

            if (m_list == null) {

                // Created before the data check, so m_list exists after any reply to this url even
                // when it carries no clips.
                m_list = new ArrayList<>();
            }
            // An empty list passes here and stops at UpDataList's own empty check.
            if (datalist == null || datalist.size() < 0) return;
            UpDataList(datalist);
        }
    }

    public void UpDataList(List<GetMyFavorRespBean.Clips> in_list) {

        if (in_list == null || in_list.size() == 0) return;
        boolean bGetRefesh = false;
        // The batch's last item decides direction: if it is newer than m_list's first, the whole
        // batch counts as newer data and goes to the front.
        GetMyFavorRespBean.Clips dataClip = in_list.get(in_list.size() - 1);

        //bGetRefesh为false,表示list是之前的数据

        if (m_list.size() > 0) {

            GetMyFavorRespBean.Clips currentClip = m_list.get(0);

            if (dataClip.createdTime > currentClip.createdTime) {
                bGetRefesh = true;
            }

        }


        // Front inserts walk the batch backwards so it keeps its order. E.g. m_list times [100,
        // 90] and batch [120, 110]: 110 > 100, so 110 then 120 are inserted at 0, giving [120,
        // 110, 100, 90]; otherwise each item is appended in batch order.
        for (int i = 0; i < in_list.size(); i++) {

            GetMyFavorRespBean.Clips clips = in_list.get(i);

            GetMyFavorRespBean.Clips clip;
            if (bGetRefesh) {
                clip = in_list.get(in_list.size() - i - 1);
            } else {
                clip = in_list.get(i);
            }
            String strIndex = clip.url;

            if (bGetRefesh) {

                m_list.add(0, clip);
                // The url goes to the same index in the adapter, keeping it parallel to m_list.
                mAdapter.insert(strIndex, 0);
            } else {
                m_list.add(clip);
                mAdapter.add(strIndex);
            }
        }
        // One notify after the whole batch redraws the grid once.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {

    }
}
