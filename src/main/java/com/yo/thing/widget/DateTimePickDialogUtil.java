/*
 * Builds and shows a date picker dialog preset from a string in the yyyy年MM月dd日 pattern. Pressing
 * the positive button writes the picked date into the given TextView in that same pattern, so a
 * field's own text can be passed back in the next time. The dialog title is the initial string.
 */
package com.yo.thing.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yo.thing.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框, 结果格式 yyyy年MM月dd日
 */
public class DateTimePickDialogUtil {

    private final Activity activity;
    private final String initDateTime;
    /**
     * One formatter does both the parsing and the formatting, so the text read and the text
     * written always share the same pattern.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current date, so the picker opens on today.
        try {
            calendar.setTime(format.parse(initDateTime.trim()));
        } catch (ParseException e) {
        }
        // Calendar.MONTH and DatePicker months are both zero-based, so the values pass through
        // without adjustment.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Calendar picked = Calendar.getInstance();
                        // Only year, month and day are set. The time fields keep the current time,
                        // which the date-only pattern does not print.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        inputDate.setText(format.format(picked.getTime()));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
