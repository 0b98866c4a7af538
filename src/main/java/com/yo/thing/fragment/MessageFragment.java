package com.yo.thing.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.jpush.NxJpushMessageObj;
import com.yo.thing.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 消息页面 消息＋通知
 */
public class MessageFragment extends BaseHttpFragment
{
	protected static final String TAG = MessageFragment.class.getSimpleName();

	// UI组件
	private View contentView;
	public MsgFragment mMsgFragment;

	public NoticeFragment mNoticeFragment;
	private String mTitleText;

	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	private PagerSlidingTabStrip mTabStrip;
	public MainActivity mMainActivity;
	public NxJpushMessageManager m_jPushMessage;
	public boolean m_bInMessage = false;
	public int m_unreadMessage = 0;
	public int m_unreadNotify = 0;

	@Override
	public String getTitle(Context context)
	{
		return mTitleText;
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo)
	{

	}

	@Override
	protected void onHttpFailure(HttpException e, String msg)
	{

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_message, container, false);
		initView();
		return contentView;
	}

	private void initView()
	{
		InitViewPager(contentView);
		setHasNewMsg(false);
		setHasNewNotice(false);
	}

	@SuppressLint({ "InlinedApi", "ResourceAsColor" })
	private void InitViewPager(View parentView)
	{
		try
		{
			mViewPager = (ViewPager) parentView.findViewById(R.id.vpager);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		mFragmentList = new ArrayList<Fragment>();

		mNoticeFragment = new NoticeFragment();

		mMsgFragment = new MsgFragment();

		mMsgFragment.m_jPushMessage = m_jPushMessage;
		mNoticeFragment.m_jPushMessage = m_jPushMessage;

		mFragmentList.add(mNoticeFragment);
		mFragmentList.add(mMsgFragment);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList));

		mTabStrip = (PagerSlidingTabStrip) parentView.findViewById(R.id.tabs);
		mTabStrip.setViewPager(mViewPager);
		setTabStyle();

		mTabStrip.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				if (position == 0)
				{
					m_bInMessage = false;
					if (mMainActivity != null)
					{
						mMainActivity.onClickMessageAndNotify(m_unreadNotify);
					}
					setHasNewNotice(false);
				}
				else if (position == 1)
				{
					m_bInMessage = true;
					if (mMainActivity != null)
					{
						mMainActivity.onClickMessageAndNotify(m_unreadMessage);
					}
					setHasNewMsg(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

		});
	}

	public void setHasNewNotice(boolean isVisible)
	{
		if (contentView != null)
		{
			contentView.findViewById(R.id.iv_reddot_notice).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setHasNewMsg(boolean isVisible)
	{
		if (contentView != null)
		{
			contentView.findViewById(R.id.iv_reddot_msg).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setViewPager(int index)
	{
		mViewPager.setCurrentItem(index);
	}

	public void addNewMessage(NxJpushMessageObj in_message)
	{
		if ("message".equals(in_message.strMessageKind))
		{
			mMsgFragment.addNeMessage(in_message, false);
		}
		else if ("notify".equals(in_message.strMessageKind))
		{
			mNoticeFragment.addNeMessage(in_message, false);
		}

	}

	@SuppressWarnings("deprecation")
	private void setTabStyle()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();

		mTabStrip.setShouldExpand(true); // 设置PagerSlidingTabStrip的属性
		mTabStrip.setDividerColor(Color.TRANSPARENT);

		// 设置Tab底部线的高度
		mTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		mTabStrip.setIndicatorColor(getResources().getColor(R.color.theme_red));
		// 设置选中Tab文字的颜色
		mTabStrip.setSelectedTextColor(getResources().getColor(R.color.theme_red));
		// 取消点击Tab时的背景色
		mTabStrip.setTabBackground(0);
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private final String[] titles = { "通知", "消息" };

		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public int getCount()
		{
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}
	}
}
