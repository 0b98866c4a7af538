/*
 * A TextView that works in one of two modes chosen by isAdd. With isAdd true, the default, it is a
 * toggle tag: each performClick flips status and switches the text color and background between
 * the selected and normal resources. With isAdd false it only gives press feedback, painting
 * selectColor on touch down and nornalColro on up or cancel, while status still flips without
 * restyling.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.yo.thing.R;

public class CustomTextView extends TextView {

    private boolean status = false;

    private boolean isAdd = true;

    private boolean enable = true;

    int selectColor = 0xFFFFFFFF;

    int nornalColro = 0xFF006EC3;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomTextView(Context context, boolean isAdd) {
        super(context);
        // isAdd must be set before init, because init picks the initial styling from it.
        this.isAdd = isAdd;
        init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enable = enabled;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public boolean performClick() {
        // status flips before super.performClick, so click listeners already see the new value.
        status = !status;
        if (isAdd) {
            changeStatus();
        }
        return super.performClick();
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        // Restyles regardless of isAdd, so in press-feedback mode it also replaces the text color
        // and background.
        this.status = status;
        changeStatus();
    }

    private void changeStatus() {
        if (status) {
            setTextColor(getResources().getColor(R.color.theme_red));
            setBackgroundResource(R.drawable.bg_tag_selected);
        } else {
            setTextColor(getResources().getColor(R.color.text_66));
            setBackgroundResource(R.drawable.bg_tag_nor);
        }
    }

    private void init() {
        if (isAdd) {
            changeStatus();
        } else {
            setTextColor(nornalColro);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isAdd) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setTextColor(selectColor);
                    break;
                case MotionEvent.ACTION_UP:
                    setTextColor(nornalColro);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setTextColor(nornalColro);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

}
