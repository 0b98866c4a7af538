/*
 * Builds a profile screen: a fixed title, a three-page pager of works, photo and favourites
 * fragments under an indicator that follows page scrolling, and taps that open the fans, followers
 * and settings screens. getContentView runs initView, initEvents and initDatas in that order,
 * because the later two use the views that initView looks up.
 */
package com.yo.thing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.FansActivity;
import com.yo.thing.activity.FollowersActivity;
import com.yo.thing.activity.SettingActivity;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.widget.SimpleViewPagerIndicator;

import java.util.ArrayList;

/**
 * 个人主页
 */
public class MeFragment2 extends BaseHttpFragment implements View.OnClickListener{
    protected static final String TAG = MeFragment2.class.getSimpleName();
	private View contentView;


    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * mTitles sets the page count, and mValues is handed to the indicator alongside it.
     */
    private String[] mTitles = new String[] { "作品", "照片", "收藏" };
    private int[] mValues = new int[] { 26, 44, 58 };
    /**
     * The order here is the tab order; getItem indexes it by page position.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    private WorksFragment mF1;
    private PhotoFragment mF2;
    private FavorFragment mF3;



	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
		// Inflated again on every call, so the views are looked up, the listeners set and the
		// pages built each time.
		contentView = inflater.inflate(R.layout.fragment_me2, container, false);
        initView();
        initEvents();
        initDatas();
		return contentView;
	}

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {

    }

    private void initView()
    {
        setTitleText("阿明");
        onRightMenuClick();
        mIndicator = (SimpleViewPagerIndicator) contentView.findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) contentView.findViewById(R.id.id_stickynavlayout_viewpager);
        // Both taps are routed through onClick below.
        contentView.findViewById(R.id.tv_fans).setOnClickListener(this);
        contentView.findViewById(R.id.tv_followers).setOnClickListener(this);
    }

    private void initEvents()
    {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels)
            {
                // Passes the scroll offset to the indicator: halfway from page 0 to page 1 gives
                // position 0 and offset 0.5.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void initDatas()
    {
        mIndicator.setTitles(mTitles, mValues);

        mF1 = new WorksFragment();
        mF2 = new PhotoFragment();
        mF3 = new FavorFragment();


        mFragmentList.add(mF1);
        mFragmentList.add(mF2);
        mFragmentList.add(mF3);

        // Uses the child fragment manager because the pages are nested in this fragment. The count
        // comes from mTitles (3) and must not exceed mFragmentList's size (3), or getItem throws.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragmentList.get(position);
            }
        };

        mViewPager.setAdapter(mAdapter);
        // Opens on the first tab.
        mViewPager.setCurrentItem(0);

    }

    protected void setTitleText(String title)
    {
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
    }

    protected void onRightMenuClick() {
        // The title bar's right menu opens the settings screen.
        contentView.findViewById(R.id.title_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(holderAct, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: fans opens FansActivity and followers opens FollowersActivity.
        switch (v.getId()){
            case R.id.tv_fans:
                Intent intent  = new Intent();
                intent.setClass(holderAct, FansActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_followers:
                Intent intent1  = new Intent();
                intent1.setClass(holderAct, FollowersActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
