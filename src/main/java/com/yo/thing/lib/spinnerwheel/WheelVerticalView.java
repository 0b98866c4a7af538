/*
 * Draws a vertical wheel with the current item centred and its neighbours above and below, using
 * one recycled adapter view for every row. Dragging changes scrollOffset through moveBy, which
 * moves currentItem once the offset passes half an item's height. On release a Scroller either
 * flings or snaps back. computeScroll feeds the scroller's positions into moveBy and snaps to the
 * nearest item when a fling stops. The view asks for five item heights of space.
 */
package com.yo.thing.lib.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖直滚轮: 画出当前项上下各两项, 拖动和甩动切换当前项
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Rows that set the measured height; onDraw also draws one extra row on each side so rows
     * sliding in are visible.
     */
    private static final int VISIBLE_ITEMS = 5;

    private Drawable selectionDivider;
    /**
     * One view, reused as convertView for every item and measured, laid out and drawn one at a
     * time.
     */
    private View itemView;
    /**
     * 0 means not yet measured; once set, the value is kept even if the adapter changes.
     */
    private int itemHeight;
    /** 当前项相对中心的偏移(像素), 向下为正 */
    private int scrollOffset;
    private float lastY;
    /**
     * The scroller reports absolute positions starting at 0, so subtracting this value gives the
     * per-frame step; it is reset to 0 whenever a new scroll starts at 0.
     */
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;

    public WheelVerticalView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setSelectionDivider(Drawable selectionDivider) {
        this.selectionDivider = selectionDivider;
        invalidate();
    }

    private View getItemView(int index) {
        // Needs a non-null adapter; callers first check getItemsCount, which is 0 when there is no
        // adapter.
        itemView = viewAdapter.getItem(index, itemView, null);
        return itemView;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View v = getItemView(0);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = v.getMeasuredHeight();
        }
        // Falls back to 40dp when there are no items or the item measures 0 tall, for example 80px
        // at density 2.
        return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getItemsCount() > 0) {
            // The width comes from the last item's unconstrained measured width.
            View v = getItemView(getItemsCount() - 1);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = v.getMeasuredWidth();
        }
        // For example, an 80px item height asks for 400px, and resolveSize fits that to the
        // parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        // Top of the centre row; with a height of 400 and h = 80 this is 160.
        int centerTop = (getHeight() - h) / 2;
        if (getItemsCount() > 0) {
            // half is 3, so i runs from -3 to 3: seven rows, one more than visible on each side,
            // so rows partly scrolled in are drawn.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = itemIndex(currentItem + i);
                // Without cycling, positions past either end are skipped and left blank.
                if (index < 0) {
                    continue;
                }
                View v = getItemView(index);
                // Measured and laid out again for every row because one view is reused with
                // changing content.
                v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, getWidth(), h);
                canvas.save();
                // Row i is drawn at centerTop + i*h + scrollOffset; for i = -1 and an offset of 20
                // this is 160 - 80 + 20 = 100.
                canvas.translate(0, centerTop + i * h + scrollOffset);
                v.draw(canvas);
                canvas.restore();
            }
        }
        if (selectionDivider != null) {
            // Dividers default to 2px thick and are drawn just above and just below the centre
            // row.
            int dh = selectionDivider.getIntrinsicHeight() > 0 ? selectionDivider.getIntrinsicHeight() : 2;
            selectionDivider.setBounds(0, centerTop - dh, getWidth(), centerTop);
            selectionDivider.draw(canvas);
            selectionDivider.setBounds(0, centerTop + h, getWidth(), centerTop + h + dh);
            selectionDivider.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel leave touches to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling or snap so the finger takes over from its current
                // position.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy((int) (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is computed in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // Recycled and cleared here; the next gesture obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollerY = 0;
                // Above 300 px/s a fling starts from 0 with wide limits; otherwise the offset
                // animates back to 0 over 200 ms.
                if (Math.abs(velocity) > 300) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
                } else {
                    scroller.startScroll(0, 0, 0, -scrollOffset, 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The scroller gives absolute positions, so only the step since the last frame goes to
            // moveBy.
            moveBy(y - lastScrollerY);
            lastScrollerY = y;
            // When a fling stops between items, a 200 ms snap starts that brings scrollOffset back
            // to 0.
            if (scroller.isFinished() && scrollOffset != 0) {
                // 甩动停下: 对齐到最近的项
                lastScrollerY = 0;
                scroller.startScroll(0, 0, 0, -scrollOffset, 200);
            }
            invalidate();
        }
    }

    /**
     * 移动dy像素, 越过半项就换当前项
     */
    private void moveBy(int dy) {
        int h = getItemHeight();
        int offset = scrollOffset + dy;
        int item = currentItem;
        // With h = 80 and an offset of 50, the offset becomes -30 and the item one earlier becomes
        // current; moving down shows earlier items.
        while (offset > h / 2) {
            offset -= h;
            item--;
        }
        while (offset < -h / 2) {
            offset += h;
            item++;
        }
        if (!isCyclic) {
            int count = getItemsCount();
            // Without cycling, the wheel cannot be dragged down past the first item or up past the
            // last, and the offset is zeroed at either end.
            if (item <= 0 && offset > 0 || item < 0) {
                item = 0;
                offset = 0;
            } else if (item >= count - 1 && offset < 0 || item > count - 1) {
                item = count - 1;
                offset = 0;
            }
        }
        scrollOffset = offset;
        // setCurrentItem still wraps or clamps the index, so in cyclic mode -1 becomes the last
        // index.
        setCurrentItem(item);
        invalidate();
    }
}
