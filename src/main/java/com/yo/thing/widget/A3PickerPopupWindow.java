/*
 * Shows a full-screen popup anchored at the bottom, with year, month and day wheels, and reports
 * the chosen date. The constructor displays the popup at once and sets maxYear to the current
 * calendar year. initWheelView then binds numeric adapters and selects the given date. One shared
 * change listener copies the wheel positions into currentYear, currentMonth and currentDay and
 * caps the day wheel to the chosen month's length. The OK button dismisses the popup and passes
 * those fields to the OnDateSelectedListenr, unless setOnConfirmClickListener has replaced that
 * handler.
 */
package com.yo.thing.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.yo.thing.R;
import com.yo.thing.lib.spinnerwheel.AbstractWheel;
import com.yo.thing.lib.spinnerwheel.OnWheelChangedListener;
import com.yo.thing.lib.spinnerwheel.WheelVerticalView;
import com.yo.thing.lib.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

public class A3PickerPopupWindow {
    private Activity context;
    private PopupWindow popupWindow;
    private View view;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private NumericWheelAdapter yearAdapter;
    private WheelVerticalView monthWheel;
    private WheelVerticalView dayWheel;
    private WheelVerticalView yearWheel;
    private Button okBtn;
    /**
     * Lowest selectable year. Year wheel indexes are offsets from it, so it must change together
     * with yearAdapter's range.
     */
    private int minYear = 1920;
    private int maxYear;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private OnDateSelectedListenr mListener;

    public A3PickerPopupWindow(Activity context, int year, int month, int day) {
        this.currentDay = day;
        this.currentMonth = month;
        this.currentYear = year;
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Taps that reach the inflated root view dismiss the popup, because outside-touchable was
        // enabled just above.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isOutsideTouchable()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // maxYear must be set before initWheelView builds the year adapter from it.
        maxYear = calendar.get(Calendar.YEAR);
        initWheelView();

    }

    private void initWheelView() {
        yearAdapter = new NumericWheelAdapter(context, minYear,
                maxYear, "%04d" + context.getString(R.string.year));
        dayAdapter = new NumericWheelAdapter(context, 1, 31, "%02d"
                + context.getString(R.string.days));
        monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d"
                + context.getString(R.string.month));
        yearWheel = (WheelVerticalView) view.findViewById(R.id.year);
        monthWheel = (WheelVerticalView) view.findViewById(R.id.month);
        dayWheel = (WheelVerticalView) view.findViewById(R.id.day);
        yearWheel.setSelectionDivider(context.getResources().getDrawable(R.drawable.divider_hor));
        monthWheel.setSelectionDivider(context.getResources().getDrawable(R.drawable.divider_hor));
        dayWheel.setSelectionDivider(context.getResources().getDrawable(R.drawable.divider_hor));
        yearWheel.setViewAdapter(yearAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        dayWheel.setViewAdapter(dayAdapter);
        // Day and month wrap around past their ends, while the year wheel stops at minYear and
        // maxYear.
        dayWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        // Month and day are 1-based. Example: year 1990 with minYear 1920 selects index 70, and
        // month 3 selects index 2.
        yearWheel.setCurrentItem(currentYear - minYear);
        monthWheel.setCurrentItem(currentMonth - 1);
        dayWheel.setCurrentItem(currentDay - 1);
        okBtn = (Button) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the fields last written by the wheel listener, after the popup has been
                // dismissed.
                dismiss();
                if (mListener != null) {
                    mListener.onDateSelected(currentYear, currentMonth, currentDay);
                }
            }
        });

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // All three fields are recomputed on every change, whichever wheel moved, so they
                // keep matching the wheel positions.
                currentYear = yearWheel.getCurrentItem() + minYear;
                currentMonth = monthWheel.getCurrentItem() + 1;
                currentDay = dayWheel.getCurrentItem() + 1;
                // year or month changed: limit the day wheel to the days of that month
                if (wheel.getId() != dayWheel.getId()) {
                    int maxDay = getMaxDaysIn(currentYear, currentMonth);
                    dayAdapter.setMaxValue(maxDay);
                }
            }
        };

        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);
    }

    /**
     * Calendar.MONTH is 0-based, hence month - 1. Example: month 4 sets the 1st of April, and
     * rolling back gives 30.
     */
    private int getMaxDaysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        // rolling back from the 1st wraps to the last day of the same month
        calendar.roll(Calendar.DATE, false);
        return calendar.get(Calendar.DATE);
    }

    public void setOnDateSelectedListener(OnDateSelectedListenr listener) {
        mListener = listener;
    }

    /**
     * Ignored unless maxYear is strictly greater than minYear. The previous currentYear is
     * reselected at its new offset; for example, 1990 with a new minYear of 1950 lands on index
     * 40.
     */
    public void setMaxAndMinYear(int maxYear, int minYear) {
        if (maxYear > minYear) {
            int year = currentYear;
            this.maxYear = maxYear;
            this.minYear = minYear;
            yearAdapter.setMaxValue(maxYear);
            yearAdapter.setMinValue(minYear);
            yearWheel.setCurrentItem(year - minYear);
        }
    }

    /**
     * Replaces the OK handler, so onDateSelected is no longer called, and this button does not
     * dismiss the popup unless the new listener does.
     */
    public void setOnConfirmClickListener(OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void resetCancelListener(OnClickListener onClickListener) {
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnDateSelectedListenr {
        public void onDateSelected(int year, int month, int day);
    }
}
