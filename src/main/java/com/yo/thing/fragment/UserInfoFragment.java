/*
 * Shows one user's profile: a header with counts, avatar, motto and a follow button, above a
 * three-page ViewPager of that user's works, photos, and either favorites (own profile) or events
 * (someone else's). Callers set m_userID and m_showMeTitle before the view is built. initView then
 * creates the page fragments, and GetUserInfo sends a summary request. Its answer reaches
 * onHttpSuccess, which routes responses by request URL, fills the header, and chains a
 * relationship request that sets the follow icon. Selecting a page loads that page's data, and
 * list scrolls reported through onScroll slide the shared header up to a fixed limit.
 */
package com.yo.thing.fragment;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.FansActivity;
import com.yo.thing.activity.FollowersActivity;
import com.yo.thing.activity.SearchActivity;
import com.yo.thing.activity.SettingActivity;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.product.GetProductsRequestBean;
import com.yo.thing.bean.product.GetProductsResponseBean;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.GetOtherUserInfoResponseBean;
import com.yo.thing.bean.user.GetUserInfoRequestBean;
import com.yo.thing.bean.user.GetUserRelativeRequestBean;
import com.yo.thing.bean.user.GetUserRelativeResponseBean;
import com.yo.thing.dao.ProductDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.OSSThumbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人资料
 */
public class UserInfoFragment extends BaseHttpFragment implements View.OnClickListener, ScrollTabHolder, ViewPager.OnPageChangeListener {

    protected static final String TAG = UserInfoFragment.class.getSimpleName();

    /**
     * Header panel shared by all pages: onScroll moves it vertically, and onPageSelected hands its
     * current Y to the page being shown.
     */
    private View mHeader;
    private ImageView mHeaderLogo;
    private View contentView;

    /**
     * Pixel sizes read from dimension resources in initView. mMinHeaderTranslation is the lowest Y
     * the header may reach; for example, a 250px minimum header with a 50px app bar gives -200.
     */
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    private int mMinHeaderTranslation;

    private PagerAdapter mPagerAdapter;
    private SpannableString mSpannableString;

    private LinearLayout tabsLayout;

    private ViewPager mViewPager;
    /**
     * Page fragments in page order. PagerAdapter.getItem returns entry n for page n, so the list
     * must hold all three fragments before the pager asks for pages.
     */
    private ArrayList<ScrollTabHolderFragment> mFragmentList = new ArrayList<ScrollTabHolderFragment>();

    private HeaderHolder mHeaderViewHolder;

    /**
     * Caches the header's child views, looked up once in initHeader, so response and click
     * handling need no repeated lookups.
     */
    class HeaderHolder {

        ImageView btnFollow;
        TextView tvUserLocation, tvFans, tvFollowers;
        TextView tvproduce, tvAuthPic, tvFavority;
        TextView tvSex;
        TextView tcMotto;
        ImageView ivAvatar;
        TextView tv_tab1_count, tv_tab2_count, tv_tab3_count;
        TextView tv_third_count;
    }

    /**
     * Kept so page selection and responses can call the pages directly. When a user is logged in,
     * only one of mF3 and mF4 is created.
     */
    public WorksFragment mF1;
    public PhotoFragment mF2;
    public FavorFragment mF3;//我的喜欢界面
    public UserEventFragment mF4;//我的参与界面

    /**
     * Set on the first successful response of any kind; until then the settings button ignores
     * clicks.
     */
    private boolean isLoad = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for both SettingActivity and FansActivity, so returning from
        // either one reloads the profile summary.
        if (requestCode == 1) {
            GetUserInfo();
        }

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_self, container, false);
        tabsLayout = (LinearLayout) contentView.findViewById(R.id.panel_tabs);
        // The first tab starts selected to match the pager's initial page 0; after that,
        // onPageSelected keeps the selection in sync.
        tabsLayout.getChildAt(0).setSelected(true);
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            // Copied into a final local so each click listener jumps to its own page index.
            final int position = i;
            tabsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }

        // initView reads contentView and tabsLayout, so it must run after the inflate and tab
        // setup above.
        initView();
        return contentView;
    }

    private void initView() {
        setTitleText("---");
        onLeftMenuClick();
        onRightMenuClick();

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.appbar_size);

        mHeaderLogo = (ImageView) contentView.findViewById(R.id.header_logo);
        mHeader = contentView.findViewById(R.id.header);
        initHeader();

        mViewPager = (ViewPager) contentView.findViewById(R.id.pager);
        // A limit of 4 exceeds the three pages, so every page fragment stays alive once built,
        // which keeps the adapter's holder array filled for onPageSelected.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(this);
        // The fragment passes itself as the scroll listener, so every page reports its list
        // scrolls back to onScroll.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mPagerAdapter.setTabHolderScrollingContent(this);
        mViewPager.setAdapter(mPagerAdapter);


        mSpannableString = new SpannableString("");

        mF1 = new WorksFragment();
        mF2 = new PhotoFragment();

        mFragmentList.add(mF1);
        mFragmentList.add(mF2);

        // A logged-in viewer gets a third page of favorites on their own profile and of events on
        // anyone else's. Without a login, only the favorites page is added and no request is sent
        // from here.
        if (UserDao.UserId != null) {

            if (m_userID.equals(UserDao.UserId)) {
                mF3 = new FavorFragment();
                mFragmentList.add(mF3);
            } else {
                mF4 = new UserEventFragment();
                mFragmentList.add(mF4);
            }

            // onResume also calls GetUserInfo, so on first display the summary is requested from
            // both places.
            GetUserInfo();
            if (!m_showMeTitle) {
                RelativeLayout me_titlebar = (RelativeLayout) contentView.findViewById(R.id.me_titlebar);
                me_titlebar.setVisibility(View.GONE);
            }
            // The works page is loaded immediately because page 0 is shown first, and the pager
            // does not report the initial page through onPageSelected.
            mF1.m_userID = m_userID;
            mF1.GetProduce();//显示作品
            mF2.SetUserID(m_userID);

        } else {

            //没有登录
            mF3 = new FavorFragment();
            mFragmentList.add(mF3);
        }
    }

    //重写AndroidFragment的onResume()方法，每次显示在前台的时候更新用户信息
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground with whatever m_userID holds. For a viewer who is
        // not logged in, this is the only place the summary is requested.
        GetUserInfo();
    }

    private void initHeader() {
        mHeaderViewHolder = new HeaderHolder();
        mHeaderViewHolder.btnFollow = (ImageView) mHeader.findViewById(R.id.btn_follow);
        mHeaderViewHolder.tvFans = (TextView) mHeader.findViewById(R.id.tv_fans);
        mHeaderViewHolder.tvFollowers = (TextView) mHeader.findViewById(R.id.tv_followers);
        mHeaderViewHolder.ivAvatar = (ImageView) mHeader.findViewById(R.id.iv_avatar);
        mHeaderViewHolder.tvproduce = (TextView) mHeader.findViewById(R.id.works_count);
        mHeaderViewHolder.tvAuthPic = (TextView) mHeader.findViewById(R.id.photoes_count);
        mHeaderViewHolder.tvFavority = (TextView) mHeader.findViewById(R.id.favor_count);
        mHeaderViewHolder.tvSex = (TextView) mHeader.findViewById(R.id.tv_sex);
        mHeaderViewHolder.tcMotto = (TextView) mHeader.findViewById(R.id.tv_motto);
        mHeaderViewHolder.tv_tab1_count = (TextView) mHeader.findViewById(R.id.tv_tab1_count);
        mHeaderViewHolder.tv_tab2_count = (TextView) mHeader.findViewById(R.id.tv_tab2_count);
        mHeaderViewHolder.tv_tab3_count = (TextView) mHeader.findViewById(R.id.tv_tab3_count);

        mHeaderViewHolder.btnFollow.setOnClickListener(this);
        mHeaderViewHolder.tvFans.setOnClickListener(this);
        mHeaderViewHolder.tvFollowers.setOnClickListener(this);
        mHeaderViewHolder.ivAvatar.setOnClickListener(this);

        // The third label is always set to the events text, whichever third page initView created.
        mHeaderViewHolder.tv_third_count = (TextView) mHeader.findViewById(R.id.tv_third_count);
        mHeaderViewHolder.tv_third_count.setText("活动");
    }

    /**
     * 显示用户名
     */
    protected void setTitleText(String title) {
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * 右菜单点击处理：设置
     */
    protected void onRightMenuClick() {
        contentView.findViewById(R.id.title_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens only after some response has arrived, and with request code 1, so
                // onActivityResult reloads the profile on return.
                if (isLoad) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", m_userID);
                    intent.setClass(holderAct, SettingActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * 左菜单点击处理：搜索
     */
    protected void onLeftMenuClick() {
        contentView.findViewById(R.id.title_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search in user-search mode; no result is expected back.
                Intent intent = new Intent();
                intent.putExtra("search_user", true);
                intent.setClass(holderAct, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 添加关注
     */
    void AddFocus(String in_userId) {
        // Exceptions while sending are printed and dropped, leaving m_nRelative and the icon as
        // onClick already set them.
        AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.AddFocus(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消关注
     */
    void CancelFocus(String in_userId) {
        // Same shape as AddFocus, with the same handling of exceptions.
        CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.CancelFocus(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击事项
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击头像
            case R.id.iv_avatar:
                // userInfoBean stays null until the first summary response, so taps on the avatar
                // before then do nothing.
                if (userInfoBean != null) {
                    pop = new PopupWindow(getActivity());
                    View view = getActivity().getLayoutInflater().inflate(R.layout.show_head_image,
                            null);
                    RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
                    ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);

                    // The full-screen popup shows the thumbnail form of the head image taken from
                    // the summary response.
                    ImageLoaderUtils.displayImageForIv(iv_head, OSSThumbUtils.getHeadThumb(userInfoBean.detail.often.head));
                    pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    // 设置点击窗口外边窗口消失
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    pop.setFocusable(true);
                    pop.setOutsideTouchable(true);
                    pop.setContentView(view);

                    // Tapping either the backdrop or the image closes the popup.
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                        }
                    });
                    iv_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                        }
                    });
                    View parentView = View.inflate(getActivity(), R.layout.fragment_self, null);
                    pop.showAtLocation(parentView,
                            Gravity.CENTER,
                            0,
                            0);
                }
                break;
            //点粉丝啊
            case R.id.tv_fans:
                // Both list screens need a non-empty user id. Fans is started for result with code
                // 1, so the summary reloads on return.
                if (m_userID != null && !m_userID.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", m_userID);
                    intent.setClass(holderAct, FansActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            //点关注
            case R.id.tv_followers:
                if (m_userID != null && !m_userID.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", m_userID);
                    intent.setClass(holderAct, FollowersActivity.class);
                    startActivity(intent);
                }
                break;
            //点加关注按钮
            case R.id.btn_follow:
                // State 0 becomes followed (1); states 1 and 2 both become not-followed (0). For
                // example, a mutual follow (2) turns into 0 after one tap. The icon changes before
                // the request is sent, without waiting for its answer.
                if (m_userID != null && !m_userID.equals("")) {
                    if (m_nRelative == 0) {
                        m_nRelative = 1;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_followed);
                        AddFocus(m_userID);
                    } else if (m_nRelative == 1) {
                        m_nRelative = 0;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
                        CancelFocus(m_userID);
                    } else if (m_nRelative == 2) {
                        m_nRelative = 0;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
                        CancelFocus(m_userID);
                    }
                }

                break;
        }
    }

    /**
     * 查看头像的弹出框
     */
    private PopupWindow pop = null;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // valueAt treats position as an index into holders sorted by key. This matches the page
        // once getItem has registered pages 0 through position, which the offscreen limit above
        // ensures.
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
        if (mHeader != null) {
            // Passes the header's current Y so the newly shown page can align its list with it.
            currentHolder.adjustScroll((int) mHeader.getY());
        }

        // Each page fetches its data when selected: works, photos, then favorites on one's own
        // profile or events on others'. mF4 is null unless a logged-in viewer opened another
        // user's profile, hence the check.
        if ((m_userID != null) || (UserDao.UserId != null)) {
            if (position == 0) {
                mF1.m_userID = m_userID;
                mF1.GetProduce();
            }
            if (position == 1) {
                mF2.m_userId = m_userID;
                mF2.GetMy();
            }
            if (position == 2) {
                if (m_userID.equals(UserDao.UserId)) {
                    mF3.m_userId = m_userID;
                    mF3.GetFavority();
                } else {
                    if (mF4 != null) {
                        mF4.m_userId = m_userID;
                        mF4.GetUserEvent();
                    }
                }
            }
        }

        // Only the tab at the selected index is marked selected; all others are cleared.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            if (i == position) {
                tabsLayout.getChildAt(i).setSelected(true);
            } else {
                tabsLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This fragment acts only as the listener for its pages and reacts in onScroll, so this method
     * is empty.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Offscreen pages report scrolls through the same listener, so only the visible page is
        // allowed to move the header.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // The header follows the list upward but stops at mMinHeaderTranslation. With scrollY
            // 530 and a limit of -200, max(-530, -200) keeps Y at -200; scrollY 30 gives -30.
            mHeader.setY(Math.max(-scrollY, mMinHeaderTranslation));
            // Fraction of the way to the collapsed position, bounded to 0..1. For example, Y -100
            // over -200 gives 0.5.
            clamp(mHeader.getY() / mMinHeaderTranslation, 0.0f, 1.0f);
        }
    }

    /**
     * Estimates how far a list has scrolled by assuming every row shares the first visible child's
     * height, and adds the full header height once the first row has scrolled past.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        // 前两项顶部对齐时按第一行之后计算
        if (view.getChildCount() > 1 && top == view.getChildAt(1).getTop()) {
            firstVisiblePosition = 1;
        }

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        // Example: top -30, first visible position 2, row height 100 and header 300 give 30 + 200
        // + 300 = 530. At position 0 with top -30, the result is just 30.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Bounds value to the range from the second argument to the third: the inner min caps it at
     * the third, and the outer max raises it to the second. So clamp(1.4, 0, 1) is 1 and
     * clamp(-0.2, 0, 1) is 0.
     */
    public static float clamp(float value, float max, float min) {
        return Math.max(Math.min(value, min), max);
    }

    /**
     * Fills the caller's rect with the view's bounds in its parent's coordinates and returns that
     * same object, so one RectF can be reused.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    /**
     * Serves fragments from mFragmentList and records each one by position as a scroll holder, so
     * onPageSelected can reach it.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private ScrollTabHolder mListener;
        /**
         * Both title sets have three entries, so getCount returns 3 in every branch, matching the
         * three fragments initView adds.
         */
        private final String[] TITLES_1 = {"作品", "照片", "事件"};
        private final String[] TITLES_2 = {"作品", "照片", "事件"};

        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;


        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A missing login falls back to the first title set; otherwise the own-profile check
            // chooses between the sets.
            if (UserDao.UserId == null)
                return TITLES_1[position];

            if (m_userID.equals(UserDao.UserId))
                return TITLES_1[position];
            else
                return TITLES_2[position];

        }

        @Override
        public int getCount() {
            if ((m_userID == null) || (UserDao.UserId == null))
                return TITLES_1.length;

            if (m_userID.equals(UserDao.UserId))
                return TITLES_1.length;
            else
                return TITLES_2.length;

        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = mFragmentList.get(position);
            // Records the fragment under its position when the pager first creates the page; this
            // sparse array is what onPageSelected reads.
            mScrollTabHolders.put(position, fragment);
            // initView sets mListener right after constructing the adapter, so pages report their
            // scrolls to this fragment.
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

    }

    /**
     * Set from the relationship response and changed locally by the follow button.
     */
    public int m_nRelative = 0;//登录用户和此用户的关联  0=未关注此用户， 1=已关注此用户 2=二者互为关注
    /**
     * Callers may clear this before the view is built to hide the title bar. initView reads it
     * once, and only when a user is logged in.
     */
    public boolean m_showMeTitle = true;
    /**
     * Profile owner's id. Callers set it before the view is created, because initView, the adapter
     * and every request read it.
     */
    public String m_userID = "";
    public String m_titleName = "";
    /**
     * Last summary response; null until one arrives.
     */
    private GetOtherUserInfoResponseBean userInfoBean;

    /**
     * 发送请求rest接口:【获取用户信息】
     */
    public void GetUserInfo() {
        // The answer arrives in onHttpSuccess under the summary URL. Exceptions from building or
        // sending the request are printed and otherwise ignored.
        GetUserInfoRequestBean userInfo = new GetUserInfoRequestBean();
        userInfo.userId = m_userID;
        try {
            UserDao.getOtherUserInfo(userInfo, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests this user's products. The list arrives in the product-list branch of onHttpSuccess
     * and is handed to the works page.
     */
    public void GetUserProduce() {
        GetProductsRequestBean userProduce = new GetProductsRequestBean();
        userProduce.userId = m_userID;
        userProduce.firstFrom = 0;
        userProduce.fromTime = -1;
        userProduce.needNew = 1;
        userProduce.needCount = 2;
        try {
            ProductDao.getProducts(userProduce, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GetRelative() {
        // The relationship to oneself is not requested, so on one's own profile m_nRelative and
        // the follow icon keep their current values.
        if (!m_userID.equals(UserDao.UserId)) {
            GetUserRelativeRequestBean userRelative = new GetUserRelativeRequestBean();
            List<String> list = new ArrayList<>();
            // The request carries a list of ids, but only this profile's id is sent, which is why
            // the response handler reads only the first entry.
            list.add(m_userID);
            userRelative.users = list;
            try {
                UserDao.GetUserRelative(userRelative, getCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Any successful response, whatever its URL, enables the settings button.
        isLoad = true;
        // Responses are told apart only by request URL; URLs not listed here are ignored.
        if ("/json/user/summary.json".equals(requestUrl)) {
            userInfoBean = GsonUtils.jsonToBean(responseInfo.result,
                    new GetOtherUserInfoResponseBean());
            String strFans = "粉丝" + userInfoBean.detail.fansCount;
            mHeaderViewHolder.tvFans.setText(strFans);
            String strFocus = "关注" + userInfoBean.detail.focusCount;
            mHeaderViewHolder.tvFollowers.setText(strFocus);

            String strSex = A3Utils.getGenderString(userInfoBean.detail.sex)
                    + "  " + MyString.formatEmptyStr(userInfoBean.detail.region);
            mHeaderViewHolder.tvSex.setText(strSex);

            mHeaderViewHolder.tcMotto.setText(
                    MyString.formatEmptyStr(userInfoBean.detail.often.signature));

            String strNickname = userInfoBean.detail.often.name;
            setTitleText(strNickname);

            String strHeaderUrl = userInfoBean.detail.often.head;
            ImageLoaderUtils.displayImageForDefaultHead(mHeaderViewHolder.ivAvatar, strHeaderUrl);

            // The third tab count shows favorites on one's own profile and events otherwise,
            // matching the third page initView created.
            String strProduce = Integer.toString(userInfoBean.detail.productCount);
            String stralbum = Integer.toString(userInfoBean.detail.albumClipCount);
            String strloveC = Integer.toString(userInfoBean.detail.loveClipCount);
            String strEventC = Integer.toString(userInfoBean.detail.eventCount);

            mHeaderViewHolder.tv_tab1_count.setText(strProduce);
            mHeaderViewHolder.tv_tab2_count.setText(stralbum);
            if (m_userID.equals(UserDao.UserId)) {
                mHeaderViewHolder.tv_tab3_count.setText(strloveC);
            } else {
                mHeaderViewHolder.tv_tab3_count.setText(strEventC);
            }

            // The follow button is hidden when the profile belongs to the logged-in user.
            if (UserDao.UserId != null && UserDao.UserId.equals(userInfoBean.detail.userId)) {
                mHeaderViewHolder.btnFollow.setVisibility(View.GONE);
            }

            // Chained after the summary so the follow icon reflects the server's state on each
            // reload.
            GetRelative();
        } else if ("/json/product/getList.json".equals(requestUrl)) {
            GetProductsResponseBean produceBean = GsonUtils.jsonToBean(responseInfo.result,
                    new GetProductsResponseBean());
            List<GetProductsResponseBean.Product> list = produceBean.products;

            if (list != null && list.size() >= 0) {
                mF1.m_userID = m_userID;
                // The owner's id is set on the works page before the product list is handed over.
                mF1.SetInitProduce(list);
            }
        } else if ("/json/user/getRelative.json".equals(requestUrl)) {
            GetUserRelativeResponseBean produceBean = GsonUtils.jsonToBean(responseInfo.result,
                    new GetUserRelativeResponseBean());
            List<GetUserRelativeResponseBean.Users> list = produceBean.users;
            // An empty or missing list leaves m_nRelative unchanged. Values other than 0, 1 and 2
            // are stored but leave the icon as it was.
            if (list != null && list.size() > 0) {
                GetUserRelativeResponseBean.Users user = list.get(0);
                m_nRelative = user.relative;
                if (user.relative == 2) {
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow2);
                } else if (user.relative == 1) {
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_followed);
                } else if (user.relative == 0) {
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
                }
            }
        }
    }

    /**
     * Failures are ignored: the header keeps its last values and isLoad is not set here.
     */
    @Override
    protected void onHttpFailure(HttpException e, String s) {

    }


    /**
     * Forwards removal to the photos page; mF2 exists only after initView has run.
     */
    public void deleteClip(String in_clipId) {
        mF2.removeClip(in_clipId);
    }
}
