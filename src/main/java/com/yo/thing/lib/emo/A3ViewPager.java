/*
 * A ViewPager whose swiping can be switched off with setScrollable. While it is off, the pager
 * neither intercepts move events nor handles touches, so those events are left to other views.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class A3ViewPager extends ViewPager {

    private boolean isScrollable = true;

    public A3ViewPager(Context context) {
        super(context);
    }

    public A3ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only move events are held back when scrolling is off, so down and up events
                // still reach the superclass and its touch state stays consistent.
                return isScrollable ? super.onInterceptTouchEvent(ev) : false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollable ? super.onTouchEvent(ev) : false;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    public boolean isScrollable() {
        return isScrollable;
    }
}
