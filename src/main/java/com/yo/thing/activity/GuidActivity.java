/*
 * Shows the three guide images in a swipeable pager. When the enter button is tapped, it records
 * that the app has been opened, starts StartActivity and closes itself. The pager creates each
 * page as a stretched ImageView when needed and removes it again in destroyItem.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.utils.PrefUtils;

/**
 * 引导页
 */
public class GuidActivity extends BaseActivity {
	@ViewInject(R.id.vp_guid)
	ViewPager vp_guid;

	private final int[] m_guidImages = { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		// Must follow setContentView so the injected vp_guid and the annotated click handler find
		// their views.
		ViewUtils.inject(this);
		hideToolbar();
		vp_guid.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return m_guidImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key, because instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuidActivity.this);
				// position runs from 0 to getCount() minus 1, so it always indexes m_guidImages.
				page.setImageResource(m_guidImages[position]);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@OnClick(R.id.btn_guid)
	public void enter(View v) {
		// Stored as false so SplashActivity's first-open check reads false afterwards.
		PrefUtils.putBoolean(getApplicationContext(), SplashActivity.IS_APP_FIRST_OPEN, false);
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
	}
}
