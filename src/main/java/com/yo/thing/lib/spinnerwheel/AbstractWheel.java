/*
 * Base for wheel pickers; it holds the adapter, the current index, the cyclic flag and the change
 * listeners. setCurrentItem wraps or clamps the index and notifies listeners only on a real
 * change. An observer registered on the adapter pulls the current index back into range when the
 * item count shrinks. Subclasses use itemIndex to map neighbouring positions to adapter indexes
 * while drawing.
 */
package com.yo.thing.lib.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.yo.thing.lib.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件的基类: 适配器、当前项、循环和改变监听
 */
public abstract class AbstractWheel extends View {

    protected WheelViewAdapter viewAdapter;
    protected int currentItem = 0;
    protected boolean isCyclic = false;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * Example: the count drops from 10 to 4 while currentItem is 7, so setCurrentItem(3) runs;
     * with a count of 0 the index is left as is.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // 项数变了: 当前项不能超出范围
            int count = getItemsCount();
            if (count > 0 && currentItem >= count) {
                setCurrentItem(count - 1);
            }
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The observer is taken off the old adapter so its later changes no longer reach this view.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items, currentItem keeps its old value and no listener is called.
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Cyclic with 5 items: -1 wraps to 4. Not cyclic: 7 is clamped to 4 and -2 to 0.
            index = wrap(index);
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners receive the old and new index after currentItem has already been updated.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    /**
     * No duplicate check, so adding a listener twice means it is called twice.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * @return 在范围内的项序号; 不循环时超出范围返回-1
     */
    protected int itemIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        if (isCyclic) {
            return wrap(index);
        }
        // With 5 items, index 5 gives -1 when not cyclic and 0 when cyclic.
        return index >= 0 && index < count ? index : -1;
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // Needs a count above 0; both callers check this first. The second modulo fixes negative
        // results: for -7 with count 5, -7 % 5 is -2, plus 5 is 3, and 3 % 5 is 3.
        return ((index % count) + count) % count;
    }
}
