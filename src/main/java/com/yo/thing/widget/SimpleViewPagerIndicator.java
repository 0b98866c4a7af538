/*
 * Indicator for pages: setTitles fills a row of equal-width tabs from item_indicator, each showing
 * a title and a number. scroll places a line one tab wide along the bottom edge, and dispatchDraw
 * draws it over the tabs at translationX.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yo.thing.R;

/**
 * ViewPager的标签指示器: 每个标签显示标题和数量, 下面一条跟随滑动的横线
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private Paint paint = new Paint();
    private int tabCount;
    private float translationX;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(0xFFE8412C);
        // The stroke is 4 dp, e.g. 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setTitles(String[] titles, int[] values) {
        removeAllViews();
        // values needs at least as many entries as titles, or the loop goes out of bounds.
        tabCount = titles.length;
        for (int i = 0; i < titles.length; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_indicator, this, false);
            ((TextView) item.findViewById(R.id.tv_show)).setText(titles[i]);
            ((TextView) item.findViewById(R.id.tv_num)).setText(String.valueOf(values[i]));
            // Width 0 with weight 1 gives every tab an equal share.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void scroll(int position, float offset) {
        // Before setTitles there are no tabs, so there is nothing to divide by.
        if (tabCount == 0) {
            return;
        }
        // Width 900 with 3 tabs, position 1 and offset 0.5 gives 300 * 1.5 = 450.
        translationX = (float) getWidth() / tabCount * (position + offset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        // Lifting by half the stroke keeps the whole line inside the view's bottom edge.
        float y = getHeight() - paint.getStrokeWidth() / 2;
        canvas.drawLine(translationX, y, translationX + (float) getWidth() / tabCount, y, paint);
    }
}
