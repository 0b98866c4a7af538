/*
 * Supplies the values from minValue to maxValue inclusive as centred TextViews, where index i
 * shows minValue + i passed through format. Changing either bound notifies registered observers,
 * so attached wheels recheck their current index.
 */
package com.yo.thing.lib.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的适配器: min到max, 按format显示
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    /**
     * Holds the observers that wheels attach through registerDataSetObserver.
     */
    private DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        observable.notifyChanged();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        observable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        // min 1 and max 12 give 12 items; a max below min gives 0 instead of a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv;
        // Any TextView passed in is reused, and styling is applied only to newly created views.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // 8dp of padding on every side, converted with the screen density.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
        }
        // format must take one integer; for example "%02d" with index 4 and min 1 shows "05".
        // String.format uses the default locale.
        tv.setText(String.format(format, minValue + index));
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
