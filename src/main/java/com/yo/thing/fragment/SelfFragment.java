/*
 * Shows a user profile: a header with avatar, counts and a follow button sits above a ViewPager of
 * three scrolling tab fragments. GetUserInfo sends a request through UserDao with the base class
 * callback. onHttpSuccess then routes each response by its request URL: the user info reply fills
 * the header and chains GetRelative, whose reply sets m_nRelative and the follow icon. Tab lists
 * report their scrolling back through onScroll, which slides the header, and onPageSelected aligns
 * the new tab to the header and asks that tab to load data. m_userID must be set before any
 * request, and comparing it with UserDao.UserId decides whether the third tab shows favorites or
 * events.
 */
package com.yo.thing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.yo.thing.activity.AddFriendsActivity;
import com.yo.thing.activity.FansActivity;
import com.yo.thing.activity.FollowersActivity;
import com.yo.thing.activity.SettingActivity;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.bean.product.GetProductsRequestBean;
import com.yo.thing.bean.product.GetProductsResponseBean;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.GetUserInfoRequestBean;
import com.yo.thing.bean.user.GetUserInfoResponseBean;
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
 * The fragment is its own ScrollTabHolder; the adapter hands it to every tab fragment, so list
 * scrolling in any tab arrives back here through onScroll.
 */
public class SelfFragment extends BaseHttpFragment implements OnClickListener, ScrollTabHolder, OnPageChangeListener {

    protected static final String TAG = SelfFragment.class.getSimpleName();

    private View contentView;

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    private View mHeader;
    private int mMinHeaderHeight;
    /**
     * Height of the first list position, added in getScrollY once the list has scrolled past it.
     */
    private int mHeaderHeight;

    /**
     * Lowest Y the header may reach, set in initView as -min_header_height + appbar_size; for
     * example 200px and 56px give -144, so the header can rise at most 144px.
     */
    private int mMinHeaderTranslation;
    private SpannableString mSpannableString;
    private HeaderHolder mHeaderViewHolder;

    //查看别人的动态或者作品时候要用
    public String m_userID = "";
    public String m_titleName = "";
    //与该用户的关注关系
    public int m_nRelative;

    public static final int FAKE_PAGE_INDEX = -1;
    public static final int PAGE_INDEX_WORKS = 0;

    public static final String KEY_PAGE_INDEX = "page_index";

    /**
     * Stays null until a getUserInfo reply is parsed; the avatar tap does nothing until then.
     */
    private GetUserInfoResponseBean userInfoBean;

    /**
     * mF1 to mF3 fill the three pages in order; mF4 replaces mF3 on the third page when a
     * logged-in user views someone else.
     */
    public WorksFragment mF1;
    public PhotoFragment mF2;
    public FavorFragment mF3;
    public UserEventFragment mF4;
    /**
     * Holds only mF1, mF2 and mF3, indexed by page position in getItem and onPageSelected.
     */
    private ArrayList<ScrollTabHolderFragment> mFragmentList = new ArrayList<ScrollTabHolderFragment>();
    private int followStatus = 0;
    /**
     * Set on any successful HTTP reply; the settings button does nothing until then.
     */
    private boolean isLoad = false;
    /**
     * Replaced on each avatar tap; the dismiss listeners read this field, so they close the newest
     * popup.
     */
    private PopupWindow pop = null;
    private LinearLayout tabsLayout;
    /**
     * -1 until the content view is built, then the index of the selected page.
     */
    private int currentIndex = -1;

    public boolean m_showMeTitle  = true;

    /**
     * Request code 1 is used when opening settings, fans and followers, so returning from any of
     * them reloads the profile to refresh its counts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("DeleteProduct", "requestCode:"+requestCode + "---resultCode:" + resultCode);
        if(requestCode == 1){
            GetUserInfo();
        }else if(requestCode == 5){
            // With code 5, only an OK result that carries data passes its clipId to the works tab.
            if(resultCode == Activity.RESULT_OK && data != null){
                String  clipId = data.getStringExtra("clipId");
                mF1.getResultData(clipId);
            }
        }
    }

    /**
     * Builds the layout and makes each child of the tab strip switch the pager to its own index.
     * initView runs last because every lookup it makes goes through contentView.
     */
    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.fragment_self, container, false);
        tabsLayout = (LinearLayout) contentView.findViewById(R.id.panel_tabs);
        // The first tab is marked by hand because the pager fires no onPageSelected for its
        // starting page.
        tabsLayout.getChildAt(0).setSelected(true);
        // When the view is rebuilt on a surviving instance, the earlier index is kept rather than
        // reset.
        if(currentIndex<0){
            currentIndex = 0;
        }

        for(int i=0;i<tabsLayout.getChildCount();i++){
            // A final copy of the loop index, so each listener keeps its own page number.
            final int position = i;
            tabsLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
                
        initView();
        return contentView;
    }

    /**
     * Order matters: the title and menu buttons need contentView, the header must exist before the
     * pager, and the adapter is given this fragment as scroll listener before it creates any page.
     */
    private void initView() {
        setTitleText("---");
        onLeftMenuClick();

        onRightMenuClick();

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.appbar_size);

        mHeader = contentView.findViewById(R.id.header);
        initHeader();

        mViewPager = (ViewPager)contentView.findViewById(R.id.pager);
        // A limit of 4 covers all three pages, so no tab fragment is torn down and each keeps its
        // list position and loaded data when the user switches pages.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        // FragmentPagerAdapter uses the child fragment manager, so the tab fragments are nested in
        // this fragment.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mPagerAdapter.setTabHolderScrollingContent(this);

        mViewPager.setAdapter(mPagerAdapter);

        mSpannableString = new SpannableString("");

        mF1 = new WorksFragment();
        mF2 = new PhotoFragment();
        mF3 = new FavorFragment();
        mF4 = new UserEventFragment();

        // The list is filled after setAdapter; getItem reads it by position when the pager creates
        // its pages.
        mFragmentList.add(mF1);
        mFragmentList.add(mF2);
        mFragmentList.add(mF3);
    }

    /**
     * Caches the header views, and routes clicks on follow, fans, followers and avatar to this
     * fragment's onClick, which dispatches on view id.
     */
    private void initHeader(){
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
        mHeaderViewHolder.tv_third_count = (TextView) mHeader.findViewById(R.id.tv_third_count);

        mHeaderViewHolder.btnFollow.setOnClickListener(this);
        mHeaderViewHolder.tvFans.setOnClickListener(this);
        mHeaderViewHolder.tvFollowers.setOnClickListener(this);
        mHeaderViewHolder.ivAvatar.setOnClickListener(this);
    }

    /**
     * Looks the title view up on each call, so contentView must already be inflated.
     */
    protected void setTitleText(String string) {
        TextView tv = (TextView) contentView.findViewById(R.id.tv_title);
        tv.setText(string);

    }

    /**
     * Settings opens only after some request has succeeded, and uses request code 1 so the profile
     * reloads on return.
     */
    protected void onRightMenuClick() {
        contentView.findViewById(R.id.title_right_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Opens the friend search screen with the search_user flag; no result is awaited.
     */
    protected void onLeftMenuClick() {
        contentView.findViewById(R.id.title_left_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("search_user", true);
                intent.setClass(holderAct, AddFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a follow request for the given id; its focusUser.json reply is matched in
     * onHttpSuccess but triggers nothing. Exceptions are only printed, and the icon already
     * changed by onClick stays.
     */
    void AddFocus(String in_userId) {
        AddFocusUserRequestBean userInfo = new AddFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.AddFocus(userInfo, super.getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as AddFocus for unfollowing; the cancelFocus.json reply also triggers nothing.
     */
    void CancelFocus(String in_userId) {
        CancelFocusUserRequestBean userInfo = new CancelFocusUserRequestBean();
        userInfo.focusId = in_userId;
        try {
            UserDao.CancelFocus(userInfo, super.getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hidden, only the works tab is paused, and only when it is the current page; onPause is
     * called directly on the child fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            if (currentIndex == 0)
                mFragmentList.get(currentIndex).onPause();
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The popup needs the head URL from the loaded profile, so taps before the first
                // reply are ignored.
                if(userInfoBean == null)
                    return;

                // A full-screen popup shows the head thumbnail; tapping either the backdrop or the
                // image dismisses it.
                pop = new PopupWindow(getActivity());
                View view = getActivity().getLayoutInflater().inflate(R.layout.show_head_image, null);
                RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
                ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
                ImageLoaderUtils.displayImageForIv(iv_head, OSSThumbUtils.getHeadThumb(userInfoBean.user.detail.often.head));
                pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // Setting a background drawable is what lets a PopupWindow close on outside
                // touches and the back key.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(view);
                parent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                iv_head.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                View parentView = View.inflate(getActivity(), R.layout.fragment_self, null);
                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_fans:
                // Needs a user id to pass on; request code 1 makes the profile reload on return,
                // refreshing the counts.
                if(m_userID != null && !m_userID.equals("")) {
                    intent = new Intent();
                    intent.putExtra("userId", m_userID);
                    intent.setClass(holderAct, FansActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.tv_followers:
                if(m_userID != null && !m_userID.equals("")) {
                    intent = new Intent();
                    intent.putExtra("userId", m_userID);
                    intent.setClass(holderAct, FollowersActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            // The icon and m_nRelative change before the server replies. 0 goes to 1 and sends a
            // follow; 1 or 2 go to 0 and send an unfollow. For example, 2 from getRelative shows
            // ic_follow2, and a tap switches it to ic_follow and sends CancelFocus.
            case R.id.btn_follow:
                if(m_userID != null && !m_userID.equals(""))
                {
                    if (m_nRelative == 0) {
                        m_nRelative = 1;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_followed);
                        AddFocus(m_userID);
                    }
                    else if (m_nRelative == 1) {
                        m_nRelative = 0;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
                        CancelFocus(m_userID);
                    }
                    else if (m_nRelative == 2) {
                        m_nRelative = 0;
                        mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
                        CancelFocus(m_userID);
                    }
                }

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Pauses the works tab when leaving it, records the new index, and aligns the new tab's list
     * with the header's current Y. It then sets the user id on that page's fragment and asks it to
     * load. Last, the tab strip highlight is moved.
     */
    @Override
    public void onPageSelected(int position) {
        if(currentIndex == 0) {
            if(mFragmentList.size()>0)
                mFragmentList.get(currentIndex).onPause();
        }
            currentIndex =  position;
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
        // valueAt reads by storage index; once getItem has put keys 0, 1 and 2, that index equals
        // the page position.
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
        if(currentHolder!=null)
            currentHolder.adjustScroll((int) mHeader.getY());
        if (m_userID != null || UserDao.UserId != null) {
            if (position == 0) {
                mF1.m_userID = m_userID;
                mF1.GetProduce();
            }
            if (position == 1) {
                mF2.m_userId = m_userID;
                mF2.GetMy();
            }
            if (position == 2) {
                // The third page loads favorites on one's own profile, or events for another user
                // when someone is logged in, matching the fragment getItem placed there.
                if (m_userID.equals(UserDao.UserId)) {
                    mF3.m_userId = m_userID;
                    mF3.GetFavority();
                } else if (UserDao.UserId != null) {
                    mF4.m_userId = m_userID;
                    mF4.GetUserEvent();
                }

            }
        }
        for(int i=0;i<tabsLayout.getChildCount();i++){
            if(i ==position){
                tabsLayout.getChildAt(i).setSelected(true);
            }else
                tabsLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Required by ScrollTabHolder; the header moves in onScroll, so this holder has nothing to
     * adjust.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * Only the visible page may move the header, so scrolls from pages kept offscreen are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // The header follows the list up but stops at mMinHeaderTranslation: scrollY 50 gives
            // Y -50, while scrollY 400 with a floor of -144 gives -144.
            mHeader.setY(Math.max(-scrollY, mMinHeaderTranslation));
            clamp(mHeader.getY() / mMinHeaderTranslation, 0.0f, 1.0f);
        }
    }

    /**
     * Estimates the list's scroll offset from its first visible child. For example, position 0
     * with top -30 gives 30; position 3 with top -20 and child height 100 gives 20 + 300 +
     * mHeaderHeight. An empty list gives 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        // 前两项顶部相同时按第二项计算
        if (view.getChildCount() > 1 && top == view.getChildAt(1).getTop()) {
            firstVisiblePosition = 1;
        }

        // The header height is counted only once the first visible position is 1 or more,
        // including the forced case above.
        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * The parameter named max is the lower bound and min is the upper one: clamp(1.5, 0, 1) gives
     * min(1.5, 1) = 1, then max(1, 0) = 1.
     */
    public static float clamp(float value, float max, float min) {
        return Math.max(Math.min(value, min), max);
    }

    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();

    /**
     * Fills the given rect with the view's left, top, right and bottom relative to its parent, and
     * returns that same rect.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    /**
     * Changing the page this way runs onPageSelected, which loads that tab's data.
     */
    public void selectPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    TypedValue mTypedValue = new TypedValue();

    /**
     * An inner class, so it reads m_userID and the fragment fields directly. It records which
     * holder sits at each position for onPageSelected.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * The two title sets differ only in the third tab: one for one's own or a logged-out view,
         * one for another user's profile.
         */
        private final String[] TITLES_1 = { "作品", "照片" ,"收藏"};
        private final String[] TITLES_2 = { "作品", "照片" ,"事件"};
        private ScrollTabHolder mListener;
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
            if (UserDao.UserId == null)
                return TITLES_1[position];
            if (m_userID.equals(UserDao.UserId))
                return TITLES_1[position];

            return TITLES_2[position];
        }

        /**
         * Both title arrays hold three entries, so each branch yields 3.
         */
        @Override
        public int getCount() {
            if (m_userID == null || UserDao.UserId == null)
                return TITLES_1.length;
            else if(m_userID.equals(UserDao.UserId))
                return TITLES_1.length;
            else
                return TITLES_2.length;
        }

        /**
         * Returns mF4 in place of mF3 when a logged-in user views someone else, matching TITLES_2.
         * Each page is recorded in mScrollTabHolders and given the scroll listener, so its list
         * reports back to onScroll.
         */
        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = mFragmentList.get(position);
            if (fragment == mF3 && UserDao.UserId != null && !UserDao.UserId.equals(m_userID))
                fragment = mF4;
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt.
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Cached header views, filled by initHeader and written by the user info reply.
     */
    class HeaderHolder {
        ImageView ivAvatar;
        TextView tvFans;
        TextView tvFollowers;
        TextView tvUserLocation;
        TextView tvSex;
        TextView tvproduce;
        TextView tvAuthPic;
        TextView tvFavority;
        TextView tcMotto;
        ImageView btnFollow;

        TextView tv_tab1_count;
        TextView tv_tab2_count;
        TextView tv_tab3_count;
        TextView tv_third_count;
    }

    /**
     * m_userID must be set first; the reply fills the header in onHttpSuccess and then chains
     * GetRelative.
     */
    public void GetUserInfo() {
        GetUserInfoRequestBean userInfo = new GetUserInfoRequestBean();
        userInfo.userId = m_userID;
        try {
            UserDao.getUserInfo(userInfo, super.getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取用户作品信息
    public void GetUserProduce() {
        // Requests products for m_userID with firstFrom 0, fromTime -1, needNew 1 and needCount 2.
        // The getList.json reply is passed to the works tab.
        GetProductsRequestBean userProduce = new GetProductsRequestBean();
        userProduce.userId = m_userID;
        userProduce.firstFrom = 0;
        userProduce.fromTime = -1L;
        userProduce.needNew = 1;
        userProduce.needCount = 2;
        try {
            ProductDao.getProducts(userProduce, super.getCallBack());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取双方关注关系
    public void GetRelative() {
        // No relation is requested for one's own profile; otherwise a one-element user list is
        // sent, and the reply sets the follow icon.
        if (!m_userID.equals(UserDao.UserId)) {
            GetUserRelativeRequestBean userRelative = new GetUserRelativeRequestBean();
            List<String> list = new ArrayList<String>();
            list.add(m_userID);
            userRelative.users = list;
            try {
                UserDao.GetUserRelative(userRelative, super.getCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are ignored: the header keeps its last content and isLoad is unchanged.
     */
    @Override
    protected void onHttpFailure(HttpException error, String msg) {
    }

    @Override
    protected void onHttpSuccess(String requestURL, ResponseInfo<String> responseInfo) {

        // Set before the URL is checked, so any success, even a follow reply, enables the settings
        // button.
        this.isLoad = true;

        if ("/json/user/getUserInfo.json".equals(requestURL)) {
            userInfoBean = new GetUserInfoResponseBean();
            userInfoBean = GsonUtils.jsonToBean(responseInfo.result, userInfoBean);

            // The header is updated only for errorCode 0; other codes leave it as it was.
            if (userInfoBean.errorCode == 0) {
                String fansCount = "粉丝" + userInfoBean.user.detail.fansCount;
                mHeaderViewHolder.tvFans.setText(fansCount);

                String followCount = "关注" + userInfoBean.user.detail.focusCount;
                mHeaderViewHolder.tvFollowers.setText(followCount);

                String region = userInfoBean.user.detail.region;
                // A missing, empty or literal "null" region shows as blank after the gender text
                // and two spaces; the signature below is handled the same way.
                if (MyString.IsNullOrEmpty(region) || "null".equals(region))
                    region = "";

                String strSex = A3Utils.getGenderString(userInfoBean.user.detail.sex) + "  " + region;
                mHeaderViewHolder.tvSex.setText(strSex);

                if(!TextUtils.isEmpty(userInfoBean.user.detail.often.signature)&&!"null".equals(userInfoBean.user.detail.often.signature)){
                    mHeaderViewHolder.tcMotto.setText(userInfoBean.user.detail.often.signature);
                }else
                    mHeaderViewHolder.tcMotto.setText("");

                setTitleText(userInfoBean.user.detail.often.name);

                String strHeaderUrl = userInfoBean.user.detail.often.head;
                ImageLoaderUtils.displayImageForDefaultHead(mHeaderViewHolder.ivAvatar, strHeaderUrl);

                String strProduce = Integer.toString(userInfoBean.user.detail.productCount);
                String stralbum = Integer.toString(userInfoBean.user.detail.albumClipCount);
                String strloveC = Integer.toString(userInfoBean.user.detail.loveClipCount);
                String strEventC = Integer.toString(userInfoBean.user.detail.eventCount);

                mHeaderViewHolder.tv_tab1_count.setText(strProduce);
                mHeaderViewHolder.tv_tab2_count.setText(stralbum);
                // The third count matches the third tab: favorites on one's own profile, events
                // for others.
                if(m_userID.equals(UserDao.UserId)){
                    mHeaderViewHolder.tv_tab3_count.setText(strloveC);
                }else
                    mHeaderViewHolder.tv_tab3_count.setText(strEventC);


                // The follow button is hidden when the profile belongs to the logged-in user.
                if (UserDao.UserId != null && UserDao.UserId.equals(userInfoBean.user.userId)) {
                    mHeaderViewHolder.btnFollow.setVisibility(View.GONE);
                }

                // Chained here so the relation is fetched only after a valid profile reply;
                // GetRelative itself skips one's own profile.
                GetRelative();
            }

        }

        else if ("/json/product/getList.json".equals(requestURL)) {
            GetProductsResponseBean produceBean = new GetProductsResponseBean();
            produceBean = GsonUtils.jsonToBean(responseInfo.result, produceBean);
            List<GetProductsResponseBean.Product> list = produceBean.products;
            if (list != null && list.size() >= 0) {
                // The works tab gets the user id along with the first product list.
                mF1.m_userID = m_userID;
                mF1.SetInitProduce(list);
            }
        }

        else if ("/json/user/getRelative.json".equals(requestURL)) {
            GetUserRelativeResponseBean produceBean = new GetUserRelativeResponseBean();
            produceBean = GsonUtils.jsonToBean(responseInfo.result, produceBean);
            List<GetUserRelativeResponseBean.Users> list = produceBean.users;
            if (list != null && list.size() > 0) {
                GetUserRelativeResponseBean.Users user = list.get(0);
                // The server value replaces any local toggle. Values 2, 1 and 0 each pick an icon,
                // and any other value leaves the icon as it was.
                m_nRelative = user.relative;
                if(user.relative == 2)
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow2);
                else if(user.relative == 1)
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_followed);
                else if(user.relative == 0)
                    mHeaderViewHolder.btnFollow.setImageResource(R.drawable.ic_follow);
            }
        }

        else if ("/json/user/focusUser.json".equals(requestURL))
        {

        }

        else if ("/json/user/cancelFocus.json".equals(requestURL))
        {

        }
    }
}
