/*
 * Builds a "hot" screen: a list with a rotating ad banner as its header, categorised hot events as
 * rows, and a hot-experts list as its footer. The first getContentView call inflates the views
 * once, sets up the global image loader, and sends two requests: banner ads and hot events. Every
 * reply comes back through onHttpSuccess, which tells replies apart by request path. A successful
 * hot-events reply rebuilds the row adapter and then sends the experts request, so experts are
 * fetched only after events. Pull refresh re-sends only the banner request.
 */
package com.yo.thing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.yo.thing.R;
import com.yo.thing.activity.AdvertisementActivity;
import com.yo.thing.activity.EventDetailActivity;
import com.yo.thing.adapter.DifferentItemAdapter;
import com.yo.thing.adapter.HotEventDarenAdapter;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.base.BaseRequestBean;
import com.yo.thing.bean.entity.Advertisement;
import com.yo.thing.bean.entity.Data;
import com.yo.thing.bean.entity.TitleData;
import com.yo.thing.bean.event.GetBannerRespBean;
import com.yo.thing.bean.event.GetHotEventExpertBean;
import com.yo.thing.bean.event.GetHotEventRespBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.UiTool;
import com.yo.thing.widget.A3ListView;
import com.yo.thing.widget.A3RadioGroup;
import com.yo.thing.widget.MyListView;
import com.yo.thing.widget.cycleViewPager.CycleViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class HotFragment extends BaseHttpFragment {
    /**
     * Cached root view; while it is non-null, getContentView skips all setup and returns the same
     * tree, so requests are not sent again.
     */
    private View contentView;
    /**
     * Banner header, inflated with no parent and added to the list header in initView.
     */
    private View bView;
    /**
     * Experts footer layout; it is attached to the list only when the experts request succeeds.
     */
    private View HotExpertView;
    private ViewPager adViewPager;

    private LinearLayout llDots;
    private TextView tv_title;

    private TextView tv_topic_from;
    private TextView tv_date;
    private TextView tv_topic;


    /**
     * Ads from the latest non-empty banner reply; the click listener receives items from it.
     */
    private List<Advertisement> adList;
    private int screenWidth = 0;

    // 装点点的View列表
    private List<View> dots;

    /** 图片轮播 */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    // 当前轮播页
    private int currentItem = 0;

    private List<View> dotList;

    /** 定时任务 */
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private DisplayImageOptions options;

    private CycleViewPager cycleViewPager;
    /**
     * Path under the app's own cache directory, passed to StorageUtils.getOwnCacheDirectory for
     * the disk cache.
     */
    public static String IMAGE_CACHE_PATH = "imageloader/Cache";

    private ImageLoader mImageLoader;

    private String mTitleText;
    private A3ListView mListView;
    private MyListView lvHotDaren;

    private SocialStreamAdapter mAdapter;
    private DifferentItemAdapter diffAdapter;
    private HotEventDarenAdapter darenAdapter;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Skipping setup on repeat calls keeps adapters, header and footer from being added twice.
        if (contentView == null) {

            screenWidth = UiTool.getScreenSize(getActivity()).x;

            contentView = inflater.inflate(R.layout.fragment_hot, container, false);
            // A null parent means the container's layout params are not applied here; the list
            // header takes the view later.
            bView = inflater.inflate(R.layout.banner_view, null);

            // The banner pager is looked up in the activity's fragment manager by id, not inside
            // this fragment's layout; the banner reply handler calls it, so it must be found by
            // then.
            cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.frament_banner);

            // 热门达人布局
            HotExpertView = inflater.inflate(R.layout.hot_daren_layout,null);

            // The banner request goes out before initView assigns mListView; the reply handlers
            // call mListView, so it must be set before any reply is handled.
            initBanner();
            initView();
        }

        return contentView;
    }

    private void initBanner() {

        // Must run before ImageLoader.getInstance() is used to display images, because the
        // singleton needs a configuration first.
        initImageLoader();

        mImageLoader = ImageLoader.getInstance();
        // The same banner drawable stands in while loading, for an empty URL and on failure.
        // RGB_565 uses 2 bytes per pixel instead of 4 with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.top_banner_android)
                .showImageForEmptyUri(
                        R.drawable.top_banner_android)
                .showImageOnFail(R.drawable.top_banner_android)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        initAdData();
    }

    private void initImageLoader() {

        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getActivity().getApplicationContext(), IMAGE_CACHE_PATH);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        // The memory cache holds 12 * 1024 * 1024 = 12,582,912 bytes. The disk cache size is 32
        // MiB and its count is 100 files, in the app-owned directory found above. LIFO loads the
        // most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(12 * 1024 * 1024))
                // You can pass your own memory cache
                // implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(12 * 1024 * 1024).discCacheSize(32 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiskCache(cacheDir)) // 自定义缓存路径
                .threadPriority(3)// 当前线程的优先权
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // The configuration applies to the process-wide ImageLoader instance, not just to this
        // fragment.
        ImageLoader.getInstance().init(config);
    }

    /** 初始化广告数据 */
    private void initAdData() {
        getBannerAd();
    }

    /** 初始化数据 */
    public void getBannerAd() {
        // An empty request bean; getCallBack() routes the reply to onHttpSuccess or onHttpFailure.
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        EventDao.getBannerAdvertise(baseRequestBean, getCallBack());
    }

    /**
     * 对于的listview的初始化
     */
    private void initView() {
        mListView = (A3ListView) contentView.findViewById(R.id.listview);
        /**
         * 对于headerView的处理由于需要手动的添加
         *
         */
        mListView.removeFooterView();
        // The banner goes in as a header so it scrolls with the rows; it must be added before
        // setAdapter below.
        mListView.addHeaderView(bView);
        // Pull refresh and load-more start disabled, but a refresh listener is still registered
        // below.
        mListView.setPullRefreshEnable(false);

        mListView.setCanLoadMore(false);

        // A refresh re-requests only the banner; the hot-event rows and experts are not reloaded
        // here.
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBannerAd();
            }
        });

        // This adapter mixes title rows and event rows, chosen per item by item type.
        diffAdapter = new DifferentItemAdapter(getActivity());
        mListView.setAdapter(diffAdapter);

        // 热门达人列表
        lvHotDaren = (MyListView) HotExpertView.findViewById(R.id.lvHotDaren);
        darenAdapter = new HotEventDarenAdapter(getActivity());
        lvHotDaren.setAdapter(darenAdapter);

        // Starts the chain: the hot-events reply triggers getHotEventExpert through
        // formatEventData.
        getHotData();
    }

    private void getHotData() {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        EventDao.getHotEventByCat(baseRequestBean,getCallBack());
    }

    /**
     * Each category becomes two rows: a title (type 1) and an event row. Three categories give six
     * rows in order: title, type 0; title, type 2; title, type 0. Clearing first makes a new reply
     * replace rows, not append. If getDataList() is null, nothing is added and experts are not
     * requested.
     */
    private void formatEventData(ArrayList<GetHotEventRespBean.HotEvent> adapterDataList) {
        if (diffAdapter.getDataList() != null) {
            diffAdapter.getDataList().clear();

            for (int i = 0; i < adapterDataList.size(); i++) {
                TitleData titleData = new TitleData();
                // 标题
                titleData.setItemType(1);
                titleData.setTitle(adapterDataList.get(i).name);

                diffAdapter.addItem(titleData);

                Data data = new Data();
                data.setEvent(adapterDataList.get(i).eventSummaryModels);

                // Only the second category (i == 1) gets type 2, the small-image, small-text
                // layout; every other index uses type 0.
                switch (i) {
                    case 0:
                        data.setItemType(0);
                        // 正常大小
                        break;
                    case 1:
                        data.setItemType(2);
                        // 小图小文字
                        break;
                    default:
                        // 默认正常大小
                        data.setItemType(0);
                        break;
                }

                diffAdapter.addItem(data);

            }

            // One notify after all adds, so the list redraws once.
            diffAdapter.notifyDataSetChanged();

            // 获取热门达人数据
            getHotEventExpert();
        }
    }

    /**
     * Sent only from formatEventData, after event rows are in place.
     */
    private void getHotEventExpert() {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        EventDao.getHotEventExpert(baseRequestBean,getCallBack());
    }

    @Override
    public String getTitle(Context context) {
        return mTitleText;
    }

    @Override
    protected void onHttpSuccess(String url,
                                 ResponseInfo<String> responseInfo) {

        // The path strings must match the request paths exactly; a reply from any other path is
        // ignored.
        if ("/json/event/getHotEventByCat.json".equals(url)) {
            // The refresh spinner stops whatever the errorCode is.
            mListView.setPullRefreshing(false);
            GetHotEventRespBean respBean = new GetHotEventRespBean();
            GetHotEventRespBean ret = GsonUtils.jsonToBean(responseInfo.result,respBean);
            // An errorCode of 0 means success; any other value is only logged and the rows stay as
            // they were.
            if (ret.errorCode == 0) {
                // 成功
                Log.d(TAG, "get hot data success");
                // A null category list leaves the existing rows and sends no experts request.
                if (ret.heveCatModels != null) {
                    // 有数据
                    formatEventData(ret.heveCatModels);
                }
            } else {
                Log.d(TAG, "get hot data failed errCode == " + ret.errorCode);
            }

        } else if ("/json/event/ad/getAllAdModel.json".equals(url)) {
            //banner数据
            GetBannerRespBean respBean = new GetBannerRespBean();
            GetBannerRespBean ret = GsonUtils.jsonToBean(responseInfo.result,respBean);
            if (ret.errorCode == 0) {
                //加载成功
                Log.d(TAG, "GET Banner Data Success");
                // For the banner, the spinner stops only in the success branch.
                mListView.setPullRefreshing(false);
                // An empty or null ad list keeps the banner that is already showing.
                if (ret.aDModels != null && ret.aDModels.size() > 0) {
                    //广告数据不为空
                    if (adList != null && adList.size() > 0) {
                        adList.clear();
                    }

                    if (imageViews.size() > 0) {
                        imageViews.clear();
                    }

                    // adList now refers to the reply's list, so the clear above acts on the
                    // previous list.
                    adList = ret.aDModels;
                    //将最后一个ImageView添加进来
                    imageViews.add(getImageView(getActivity(),
                            adList.get(adList.size() - 1).getPicPreviewUrl()));
                    // With the padding on both sides, imageViews is [last, all ads in order,
                    // first]. Three ads a, b, c give five views: c, a, b, c, a. The cycle pager
                    // needs these copies at each end to wrap around.
                    for (int i = 0; i < adList.size(); i++) {
                        imageViews.add(getImageView(getActivity(), adList.get(i).getPicPreviewUrl()));
                    }

                    //将第一个ImageView添加过来
                    imageViews.add(getImageView(getActivity(), adList.get(0).getPicPreviewUrl()));
                    //设置循环，在调用setData方法前调用
                    cycleViewPager.setCycle(true);
                    //设置数据
                    cycleViewPager.setData(imageViews, adList, mAdCycleViewListener);
                    //设置轮播
                    cycleViewPager.setWheel(true);

                    //设置轮播时间
                    cycleViewPager.setTime(2000);
                    //设置圆点指示图标组居中显示
                    cycleViewPager.setIndicatorCenter();
                }

            } else {
                // 失败
                Log.d(TAG, "GET Banner Data Failed");
            }
        } else if ("/json/event/getEventByBigGun.json".equals(url)) {
            //热门达人数据
            GetHotEventExpertBean respBean = new GetHotEventExpertBean();
            GetHotEventExpertBean ret = GsonUtils.jsonToBean(responseInfo.result,respBean);
            // The footer is attached only on success, so the experts section never appears empty
            // after a failed request.
            if (ret.errorCode == 0) {
                //获取数据成功
                Log.d(TAG, "获取热门达人数据成功");
                //设置脚布局
                mListView.addFooterView(HotExpertView);
                // The adapter gets the reply's expert list; the notify redraws the footer list.
                darenAdapter.setDarenList(ret.bigGunModels);
                darenAdapter.notifyDataSetChanged();
            } else {
                //获取数据失败
                Log.d(TAG, "获取热门达人数据失败");
            }
        }
    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        // Shared by all three requests: any failure stops the spinner and shows a retry toast
        // through the base class's holderAct.
        mListView.setPullRefreshing(false);
        Toast.makeText(holderAct,"获取数据失败，请刷新重试",Toast.LENGTH_SHORT).show();
    }

    // 广告栏点击监听事件
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(Advertisement info, int position, View imageView) {
            // Clicks are handled only in cycle mode. There, position is reduced by 1 to account
            // for the leading copy of the last ad.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                // Ad type 0 opens event details using the target id. Type 2 opens an ad page with
                // the ad's URL and name as its title. Any other type is ignored.
                switch(info.getAdType()) {
                    case 0:
                        //事件
                        Intent intent = new Intent(getActivity(),EventDetailActivity.class).
                                putExtra("eventId",info.getTargetId());
                        getActivity().startActivity(intent);
                        break;
                    case 2:
                        //连接
                        startActivity(
                                new Intent(getActivity(), AdvertisementActivity.class)
                                        .putExtra("adUrl",info.getAdUrl())
                                        .putExtra("title", info.getAdName())
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 加载Banner图
     */
    public ImageView getImageView(Context context, String url) {
        // Each banner image is screen width by half of it, so a 1080-pixel-wide screen gives
        // 1080x540. CENTER_CROP fills that box.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
                R.layout.view_banner, null);

        int width = UiTool.getScreenSize(getActivity()).x;

        ViewGroup.LayoutParams params = new A3RadioGroup.LayoutParams(width, width / 2);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // No options are passed here, so the defaults from initImageLoader apply, not the options
        // field.
        ImageLoader.getInstance().displayImage(url, imageView);

        return imageView;
    }

}
