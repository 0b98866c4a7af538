/*
 * A banner Fragment that pages through the given ImageViews with a row of indicator dots, and can
 * advance on a timer. In cycle mode the caller passes one extra copy at each end; when the pager
 * lands on a copy, onPageSelected maps the position to the matching real page, and the idle scroll
 * state jumps there without animation. setCycle must come before setData, and setData must run
 * after onCreateView has found the layout views. Clicks report the advertisement at the real index
 * to the listener.
 */
package com.yo.thing.widget.cycleViewPager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yo.thing.R;
import com.yo.thing.bean.entity.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告栏(布局里的 android.app.Fragment).
 * 循环时传入的图片首尾各多一张: [最后一张, 第1张 ... 最后一张, 第1张], 到两端时跳回对应的真实页
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    public interface ImageCycleViewListener {
        void onImageClick(Advertisement info, int position, View imageView);
    }

    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<Advertisement> infos;
    /**
     * One dot per real page. In cycle mode that is two fewer dots than the number of views.
     */
    private ImageView[] indicators = new ImageView[0];
    private View contentLayout;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private ImageCycleViewListener mImageCycleViewListener;

    private int time = 5000;
    private int currentPosition = 0;
    /**
     * isScrolling is true while the user drags, and releaseTime marks when the pager last came to
     * rest. The auto-advance uses both to hold off after a manual swipe.
     */
    private boolean isScrolling = false;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private long releaseTime = 0;
    private Handler handler = new Handler();

    /**
     * It runs on the main-thread Handler and reposts itself every time milliseconds until wheeling
     * stops, the activity goes away or there are no views.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing() || !isWheel || imageViews.size() == 0) {
                return;
            }
            // 手指刚滑过就等下一轮
            if (!isScrolling && System.currentTimeMillis() - releaseTime > time - 500) {
                // In cycle mode, moving from the last real page onto the trailing copy makes
                // onPageSelected map back to page 1. The modulo wraps the non-cycle mode from the
                // last page back to the first.
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
            }
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
        contentLayout = view.findViewById(R.id.layout_viewager_content);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        // Three offscreen pages keep neighbouring images attached, so the instant jump between a
        // copy and its real page has its view ready.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops the self-reposting timer once the fragment is destroyed.
        handler.removeCallbacks(wheelRunnable);
        super.onDestroy();
    }

    /** 设置图片和对应的广告; 要循环时先调用 setCycle(true) */
    public void setData(List<ImageView> views, List<Advertisement> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        infos = list;
        imageViews.clear();
        // An empty list hides the whole banner. The old adapter stays on the pager.
        if (views.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        imageViews.addAll(views);

        // Cycle mode expects views laid out as [last, 1..n, first], so there are n+2 views for n
        // dots. For example, 3 real images need 5 views and give 3 dots.
        indicators = new ImageView[isCycle ? views.size() - 2 : views.size()];
        indicatorLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < indicators.length; i++) {
            View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
            indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
            indicatorLayout.addView(v);
        }
        setIndicator(0);

        viewPager.setAdapter(new ViewPagerAdapter());
        // Cycle mode starts on index 1, the first real page, not on the leading copy.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition);
    }

    /** 指示圆点放到底部中间 */
    public void setIndicatorCenter() {
        // The new params replace the indicator layout's existing ones, so any rules or margins
        // from the layout file are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /** 是否自动轮播 */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        handler.removeCallbacks(wheelRunnable);
        // Any pending run is removed first, so repeated calls never queue two timers.
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /** 轮播间隔(毫秒) */
    public void setTime(int time) {
        // The new interval takes effect at the next repost, because an already-posted run keeps
        // its old delay.
        this.time = time;
    }

    private void setIndicator(int selectedPosition) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == selectedPosition ? R.drawable.banner_focus : R.drawable.banner_nor);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
            return;
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            releaseTime = System.currentTimeMillis();
            // Re-selecting currentPosition without animation performs the jump from an end copy to
            // its real page. On a real page it changes nothing.
            viewPager.setCurrentItem(currentPosition, false);
        }
        isScrolling = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // For example, with 5 views, max is 4: landing on index 0 maps to real page 3 and index 4
        // maps to page 1, and dots are indexed from currentPosition-1.
        int max = imageViews.size() - 1;
        if (isCycle) {
            if (position == 0) {
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            setIndicator(currentPosition - 1);
        } else {
            setIndicator(currentPosition);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The ImageViews are owned by imageViews and only detached here, so instantiateItem
            // can add the same instance again later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = imageViews.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from currentPosition at click time, not from the clicked
                    // view's position, and in cycle mode it drops the leading copy. For example,
                    // real page 2 maps to infos index 1.
                    int index = isCycle ? currentPosition - 1 : currentPosition;
                    if (mImageCycleViewListener != null && index >= 0 && index < infos.size()) {
                        mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
                    }
                }
            });
            container.addView(v);
            return v;
        }
    }
}
