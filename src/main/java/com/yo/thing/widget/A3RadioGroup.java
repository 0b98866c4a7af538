/*
 * Acts like a RadioGroup over its RadioButton children, keeping one checked, but calls its
 * listener before mCheckedId changes. Each RadioButton added gets an id if it lacks one and the
 * shared mChildListener; a removed one loses that listener. The group checks and unchecks buttons
 * itself in mChildListener, addView and check, with mProtectFromCheckedChange set so those
 * setChecked calls do not come back through mChildListener.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 同 RadioGroup, 但选中变化的监听在选中 id 改变之前调用:
 * 监听里 getCheckedRadioButtonId() 还是原来的 id
 */
public class A3RadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(A3RadioGroup group, int checkedId);
    }

    /**
     * -1 means none checked, the same value as View.NO_ID.
     */
    private int mCheckedId = -1;
    /**
     * True while the group calls setChecked itself.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores the calls the group makes itself through setCheckedStateForView.
            if (mProtectFromCheckedChange) {
                return;
            }
            mProtectFromCheckedChange = true;
            // Unchecks the previously checked button; its own callback returns early because the
            // flag is set.
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // Tapping B while A is checked calls the listener with B while
            // getCheckedRadioButtonId() still gives A; afterwards it gives B.
            setCheckedId(buttonView.getId());
        }
    };

    public A3RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (parent == A3RadioGroup.this && child instanceof RadioButton) {
                    // A generated id lets setCheckedStateForView find the button and keeps a real
                    // button's id from equalling -1, which means none.
                    if (child.getId() == View.NO_ID) {
                        child.setId(View.generateViewId());
                    }
                    ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // A removed button no longer changes the group's state.
                if (parent == A3RadioGroup.this && child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(null);
                }
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A button that arrives already checked becomes the checked one and unchecks the previous
        // one, before super.addView runs the hierarchy listener.
        if (child instanceof RadioButton && ((RadioButton) child).isChecked()) {
            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            setCheckedId(child.getId());
        }
        super.addView(child, index, params);
    }

    /** 选中 id 对应的按钮 */
    public void check(int id) {
        // Checking the current id again does nothing; check(-1) clears the group and calls the
        // listener with -1.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        // Set so that neither setChecked call reaches mChildListener.
        mProtectFromCheckedChange = true;
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        // The listener runs before the assignment, which is why it still sees the old id.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
        mCheckedId = id;
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree; ids with no view or a non-RadioButton view are
        // ignored.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
