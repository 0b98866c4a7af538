/*
 * Builds a two-page tab screen: a ViewPager holding a HotFragment and a FollowFragment, a
 * PagerSlidingTabStrip bound to that pager, and a title-bar button that opens SearchActivity.
 * getContentView inflates the layout and then initView looks up views inside it, so the inflate
 * must come first. The pager adapter reads the outer mFragmentList field rather than a list of its
 * own, so the order of adds in InitViewPager decides page order. Both HTTP callbacks are empty.
 */
package com.yo.thing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.SearchActivity;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class DiscoveryFragment extends BaseHttpFragment {
    protected static final String TAG = DiscoveryFragment.class.getSimpleName();
    private View contentView;
    private String mTitleText;
    private ViewPager mViewPager;
    private Fragment mFollowFragment;//关注页面
    private Fragment mHotFragment;//热门页面
    /**
     * Read by the adapter's getCount and getItem; index 0 is the first page shown.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();//用于存放Fragment
    private int currIndex = 0;//当前fragment的index
    private int offset = 0;// 下划线偏移量
    private int position_one;
    public static final int topTabSize = 2;
    private PagerSlidingTabStrip mTabStrip;
    private View ivBottomLine;

    @Override
    public String getTitle(Context context) {
        return mTitleText;
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_discovery, container, false);
        // Runs after contentView is assigned because every lookup in initView searches that view.
        initView();
        return contentView;
    }

    private void initView() {
        InitViewPager(contentView);
        onRightMenuClick();
    }

    protected void onRightMenuClick() {
        contentView.findViewById(R.id.title_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // holderAct serves as the Context that launches SearchActivity.
                intent.setClass(holderAct,SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void InitViewPager(View parentView) {
        mViewPager = (ViewPager) parentView.findViewById(R.id.vpager);
        // A fresh list each time the view is built keeps a recreated view from adding a second
        // pair of fragments to the old list.
        mFragmentList = new ArrayList<Fragment>();
        mFollowFragment = new FollowFragment();
        mHotFragment = new HotFragment();
        // Add order fixes page order: Hot at index 0 and Follow at index 1, matching the order of
        // the adapter's titles array.
        mFragmentList.add(mHotFragment);
        mFragmentList.add(mFollowFragment);
        // getChildFragmentManager is used because the pages live inside this fragment; the adapter
        // reads mFragmentList itself rather than the list passed here.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList));
        mTabStrip = (PagerSlidingTabStrip) parentView.findViewById(R.id.tabs);
        mTabStrip.setViewPager(mViewPager);
        setTabStyle();
    }

    private void initTitleLine(View parentView) {
        ivBottomLine = parentView.findViewById(R.id.v_bottom_line);
    }

    private void setTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabStrip.setShouldExpand(true);
        mTabStrip.setDividerColor(Color.TRANSPARENT);
        // applyDimension converts to pixels for the screen density, e.g. 4 dp at density 2.0 gives
        // 8 px; the int cast drops any fraction, and 0 dp gives a 0 px underline.
        mTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.theme_red));
        mTabStrip.setTextColor(getResources().getColor(android.R.color.darker_gray));
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.black));
        mTabStrip.setTabBackground(0);
    }

    /**
     * 为Viewpager选择卡添加适配器
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
        }

        /**
         * Titles by page position; getPageTitle indexes this array directly, so the pager must
         * hold no more than these two pages.
         */
        private final String[] titles = {"\u70ed\u95e8", "\u5173\u6ce8"};

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Counts the outer list, so the page count follows whatever InitViewPager put there.
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position; after that it reuses the one its FragmentManager already holds.
            return mFragmentList.get(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
            // in place.
            return super.getItemPosition(object);
        }
    }
}
