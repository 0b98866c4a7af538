/*
 * Shows labels as wrapping rows. The view is a vertical LinearLayout whose children are horizontal
 * LinearLayout rows, and each row holds CustomTextView items tagged with their LabelBean. The show
 * methods fill rows from a list: each item's measured width is subtracted from a budget based on
 * vWidth, and a new row starts when the next item no longer fits. The add methods append one item
 * by working out the space left in the last row from measured widths. Clicks, findView and the
 * select methods keep the selection state in singleLabelBean (single mode) or selectlabels (multi
 * mode), matching items through the code on their tag.
 */
package com.yo.thing.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yo.thing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item views are measured with measure(0, 0), which means unspecified specs, so each item's
 * measured width is its natural single-line width. All wrapping decisions are made from these
 * widths before any row goes through layout.
 */
@SuppressLint({"NewApi", "WrongCall"})
public class LabelLayout extends LinearLayout {

    // Pixel width that the row-wrapping budgets are based on. It stays 800 until onMeasure stores
    // the measured size, so lists shown before the first measure pass wrap against 800 px.
    private int vWidth = 800;
    // The list last passed to a show method, or built from the XML attribute. It holds the
    // caller's own list, not a copy. clearAllLabels only removes views when this is non-null.
    private List<LabelBean> labelBeans;
    // Measured height recorded by onMeasure next to vWidth; it is 480 until then.
    private int vHeight = 480;
    private Context mContext;
    // Multi-select result. getLabels returns this same list object, so callers see later additions
    // and removals.
    private List<LabelBean> selectlabels = new ArrayList<LabelBean>();
    private boolean selectType; // true 多选 false 单选
    // Bean picked in single mode. It is null until a click or a findView match sets it, and it is
    // not cleared by clearAllLabels.
    private LabelBean singleLabelBean;

    public LabelLayout(Context context) {
        super(context);
        init(context);
    }

    // Inflation path: unlike the one-argument constructor, this also reads the label_data
    // attribute and may build labels straight away.
    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // The callback is only called from the click listener that createLabelViewClick attaches to
    // its item. It may stay null.
    public void setAddCallBack(IaddCallBack addCallBack) {
        this.addCallBack = addCallBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the measured dimensions are set. getDefaultSize gives the
        // spec size for AT_MOST and EXACTLY, and the suggested minimum for UNSPECIFIED. Rows that
        // already exist are not re-wrapped when vWidth changes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        vHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
    }

    // The click listener and findView read this flag at the moment they run. Switching modes does
    // not clear selectlabels or singleLabelBean.
    public void setSelectType(boolean selectType) {
        this.selectType = selectType;
    }

    //是否显示添加按钮
    private boolean isAdd;

    // Splits the label_data string on commas, and each piece becomes a bean whose code is its
    // index. For example, "a,b,c" gives codes "0", "1" and "2".
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // Padding is 10dp on the left, top and bottom and zero on the right. Each item also
        // carries a 10dp right margin of its own.
        setPadding(dip2px(mContext, 10), dip2px(mContext, 10)
                , 0, dip2px(mContext, 10));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.labelLayout);
        String dataStr = typedArray.getString(R.styleable.labelLayout_label_data);
        // A missing or empty attribute leaves the layout with no rows.
        if (!TextUtils.isEmpty(dataStr)) {
            String dataArray[] = dataStr.split(",");
            test(dataArray);
        }
    }

    private void init(Context context) {
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(dip2px(mContext, 10), dip2px(mContext, 10)
                , 0, dip2px(mContext, 10));
    }

    // Builds beans from plain strings, using the array index as the code. It shows them through
    // showLabelNoOpt, so every item gets a null listener and is disabled.
    private void test(String[] labels) {
        labelBeans = new ArrayList<LabelBean>();
        for (int i = 0; i < labels.length; i++) {
            LabelBean labelBean = new LabelBean();
            labelBean.setCode("" + i);
            labelBean.setName(labels[i]);
            labelBeans.add(labelBean);
        }
        showLabelNoOpt(labelBeans);
    }

    // Multiplies by the display density, then adds 0.5 before truncating so positive results round
    // to the nearest pixel. For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 单独添加某个item 自定义
     *
     * @param labelBean
     */
    public void customAddLabel(LabelBean labelBean) {
        // pading (10dp in pixels) is used as the item margin, the row top padding and the edge
        // allowance. The starting budget is vWidth minus one pading.
        int pading = dip2px(mContext, 10);
        int oWidth = vWidth - pading;
        if (getChildCount() > 0) {
            LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
            // Free space is the last row's measured width, minus one pading, minus one pading per
            // existing item for its right margin, minus each item's measured width. For example,
            // with pading 20, a 700 px row holding three 150 px items leaves 700 - 20 - 60 - 450 =
            // 170. A row that has not been laid out yet reports a measured width of 0.
            oWidth = layout.getMeasuredWidth() - pading;

            oWidth = oWidth - layout.getChildCount() * pading;
            for (int i = 0; i < layout.getChildCount(); i++) {
                oWidth = oWidth - layout.getChildAt(i).getMeasuredWidth();

            }
            // The "+" style item: it fires the add callback and takes no part in selection.
            View v = createLabelViewClick(labelBean);
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // Every row after the first gets top padding equal to pading, which gives the
                // vertical gap between rows.
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
                layout.addView(v);
            } else {
                layout.addView(v);
            }
        } else {
            // With no rows yet, a first row is created without top padding. The item is compared
            // against the absolute value of the starting budget.
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
            View v = createLabelViewClick(labelBean);
            // If the item is wider than the budget, a second padded row is added and the item goes
            // there. The first row stays in place with no items.
            if (v.getMeasuredWidth() > Math.abs(oWidth)) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(v);
            // oWidth is local, so this subtraction does not carry over to later calls. Each call
            // recomputes the free space from the measured widths of the last row.
            oWidth = oWidth - v.getMeasuredWidth();
        }
    }

    /**
     * 单独添加某个item 自定义
     *
     * @param labelBean
     */
    public void addLabel(LabelBean labelBean, boolean isSelect) {
        // Uses the same fit test as customAddLabel. Only the kind of item differs, chosen by
        // isSelect.
        int pading = dip2px(mContext, 10);
        int oWidth = vWidth - pading;
        if (getChildCount() > 0) {
            LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
            oWidth = layout.getMeasuredWidth() - pading;

            oWidth = oWidth - layout.getChildCount() * pading;
            for (int i = 0; i < layout.getChildCount(); i++) {
                oWidth = oWidth - layout.getChildAt(i).getMeasuredWidth();

            }
            View v;
            // true gives the 16sp item wired to the shared selection listener. false gives the
            // 14sp item with a null listener, which is disabled.
            if (isSelect) {
                v = createLabelView(labelBean);
            } else {
                v = createLabelView(labelBean, null);
            }
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
                layout.addView(v);
            } else {
                layout.addView(v);
            }
        } else {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
            View v;
            if (isSelect) {
                v = createLabelView(labelBean);
            } else {
                v = createLabelView(labelBean, null);
            }
            // Unlike customAddLabel, this branch compares against the signed budget rather than
            // its absolute value.
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(v);
            oWidth = oWidth - v.getMeasuredWidth();
        }
    }

    /**
     * 单独添加某个item 并将原最后一个view移到末尾
     *
     * @param labelBean
     */
    public void addLabelRemoveLast(LabelBean labelBean) {
        // The current last item is detached first, so the fit test below sees the last row without
        // it. After the new label is placed, offsetAddView puts the detached item back, so it
        // stays at the end (for example, the "+" item from showLabelAdd). This requires at least
        // one row with at least one item in it.
        View lastView = handLastAddView();
        int pading = dip2px(mContext, 10);
        int oWidth = vWidth - pading;
        if (getChildCount() > 0) {
            LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
            oWidth = layout.getMeasuredWidth() - pading;

            oWidth = oWidth - layout.getChildCount() * pading;
            for (int i = 0; i < layout.getChildCount(); i++) {
                oWidth = oWidth - layout.getChildAt(i).getMeasuredWidth();

            }
            View v = createLabelView(labelBean);
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
                layout.addView(v);
            } else {
                layout.addView(v);
            }
        } else {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
            View v = createLabelView(labelBean);
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(v);
            oWidth = oWidth - v.getMeasuredWidth();
        }

        offsetAddView(lastView);
    }

    // Removes the last item of the last row and removes that row too if this leaves it empty. It
    // returns the detached view, which keeps the measured width from when it was created. It
    // requires a non-empty last row.
    public View handLastAddView() {
        LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
        View itemView = layout.getChildAt(layout.getChildCount() - 1);
        layout.removeViewAt(layout.getChildCount() - 1);
        if (layout.getChildCount() == 0) {
            removeViewAt(getChildCount() - 1);
        }
        return itemView;
    }

    // Places an already built view with the same fit test as the add methods, using its stored
    // measured width rather than measuring again.
    public void offsetAddView(View v) {
        int pading = dip2px(mContext, 10);
        int oWidth = vWidth - pading;
        if (getChildCount() > 0) {
            LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
            oWidth = layout.getMeasuredWidth() - pading;

            oWidth = oWidth - layout.getChildCount() * pading;
            for (int i = 0; i < layout.getChildCount(); i++) {
                oWidth = oWidth - layout.getChildAt(i).getMeasuredWidth();

            }
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
                layout.addView(v);
            } else {
                layout.addView(v);
            }
        } else {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
            // As in customAddLabel, the first-row case compares against the absolute value of the
            // starting budget.
            if (v.getMeasuredWidth() > Math.abs(oWidth)) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(v);
            oWidth = oWidth - v.getMeasuredWidth();
        }
    }

    /**
     * 单独添加某个item
     *
     * @param labelBean
     */
    public void addLabel(LabelBean labelBean) {
        // Always builds the 16sp clickable item, wired to the shared selection listener.
        int pading = dip2px(mContext, 10);
        int oWidth = vWidth - pading;
        if (getChildCount() > 0) {
            LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 1);
            oWidth = layout.getMeasuredWidth() - pading;

            oWidth = oWidth - layout.getChildCount() * pading;
            for (int i = 0; i < layout.getChildCount(); i++) {
                oWidth = oWidth - layout.getChildAt(i).getMeasuredWidth();

            }
            View v = createLabelView(labelBean);
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
                layout.addView(v);
            } else {
                layout.addView(v);
            }
        } else {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout);
            View v = createLabelView(labelBean);
            if (v.getMeasuredWidth() > oWidth) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(v);
            oWidth = oWidth - v.getMeasuredWidth();
        }
    }

    /**
     * 创建一个item
     *
     * @param labelBean
     * @return
     */
    public View createLabelView(LabelBean labelBean) {
        // The selectable item: 16sp single-line text, centred, with the shared clickListener. Its
        // tag holds the bean, which every lookup in this class reads back with a cast.
        int pading = dip2px(mContext, 10);
        CustomTextView tv = new CustomTextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        tv.setText(labelBean.getName());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, pading, 0);
        // The top and bottom padding are 10 raw pixels, not dp, while the horizontal padding keeps
        // CustomTextView's own values.
        tv.setPadding(tv.getPaddingLeft(), 10, tv.getPaddingRight(), 10);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(params);
        tv.setTag(labelBean);
        // Measuring comes after the text, size and padding are set, so the width that callers use
        // for wrapping reflects all of them.
        tv.measure(0, 0);
        tv.setOnClickListener(clickListener);
        return tv;
    }

    // A 14sp variant with no vertical padding or gravity. A null listener disables the item, and
    // findView skips items whose isEnable() is false.
    public View createLabelView(LabelBean labelBean, OnClickListener onClickListener) {
        int pading = dip2px(mContext, 10);
        CustomTextView tv = new CustomTextView(mContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setSingleLine(true);
        tv.setText(labelBean.getName());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, pading, 0);
        tv.setLayoutParams(params);
        tv.setTag(labelBean);
        tv.measure(0, 0);
        if (onClickListener == null) tv.setEnabled(false);
        tv.setOnClickListener(onClickListener);
        return tv;
    }

    // Shared selection handler. In single mode it records the bean and calls setLabelStatus, which
    // makes findView set status true on every enabled item with this code and false on every other
    // enabled item. In multi mode it reads isStatus() at click time: true appends the bean without
    // checking whether it is already listed, and false removes the first entry with the same code.
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomTextView customTextView = (CustomTextView) v;
            LabelBean labelBean1 = (LabelBean) customTextView.getTag();
            if (!selectType) {
                singleLabelBean = labelBean1;
                setLabelStatus(labelBean1.getCode(), false);
            } else if (customTextView.isStatus()) {
                selectlabels.add(labelBean1);
            } else {
                removeLabes(labelBean1.getCode());
            }
        }
    };

    /**
     * 创建一个item
     *
     * @param labelBean
     * @return
     */
    public View createLabelViewClick(LabelBean labelBean) {
        // Uses the two-argument CustomTextView constructor and the label_select_bg background. Its
        // click only forwards to addCallBack. It still carries its bean as the tag, so the tree
        // walks below also look at its code.
        int pading = dip2px(mContext, 10);
        CustomTextView tv = new CustomTextView(mContext, false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setSingleLine(true);
        tv.setText(labelBean.getName());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, pading, 0);
        tv.setLayoutParams(params);
        tv.setTag(labelBean);
        tv.measure(0, 0);
        tv.setBackgroundResource(R.drawable.label_select_bg);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCallBack != null) {
                    addCallBack.addLabelBack();
                }
            }
        });
        return tv;
    }

    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabelNoOpt(List<LabelBean> labels) {
        // A null list does nothing. Rows are appended below any existing children, so
        // clearAllLabels must run first to replace the content. toLabelBean fills in codes and
        // names before they are used.
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        // Wrap rule: a new row starts when the current row already has an item and the item's
        // width plus pading exceeds what is left. For example, with vWidth 720 and pading 20, the
        // budget is 700. 200 px items fit at 700, 500 and 300, leaving 100. The fourth needs 220 >
        // 100, so it wraps and the budget resets to 700. The first item in a row is always
        // accepted, even if it is wider than the budget.
        int oWidth = vWidth - dip2px(mContext, 10); // 父布局宽度
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        for (int i = 0; i < labels.size(); i++) {
            LabelBean l = labels.get(i);
            // Each item is disabled (null listener) and gets setStatus(true).
            View tv = createLabelView(l, null);
            ((CustomTextView) tv).setStatus(true);

            if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                oWidth = vWidth - pading;
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }

            layout.addView(tv);
            oWidth = oWidth - tv.getMeasuredWidth();
        }
    }

    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabelOpt(List<LabelBean> labels, OnClickListener onClickListener) {
        // Same layout as showLabelNoOpt, but every item uses the caller's listener, so items are
        // enabled when that listener is non-null. Every item gets setStatus(true).
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        int oWidth = vWidth - dip2px(mContext, 10); // 父布局宽度
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        for (int i = 0; i < labels.size(); i++) {
            LabelBean l = labels.get(i);
            View tv = createLabelView(l, onClickListener);
            ((CustomTextView) tv).setStatus(true);
            if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                oWidth = vWidth - pading;
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            layout.addView(tv);
            oWidth = oWidth - tv.getMeasuredWidth();
        }
    }

    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabelAdd(List<LabelBean> labels, List<String> listDefaultSelectCode) {
        // isAdd is set before the null check, so it becomes true even when labels is null.
        isAdd = true;
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        int oWidth = vWidth - dip2px(mContext, 10); // 父布局宽度
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        for (int i = 0; i < labels.size(); i++) {
            LabelBean l = labels.get(i);
            View tv;

            // listDefaultSelectCode must be non-null. Listed codes become disabled items with
            // status true and are added to selectlabels. All other items are clickable and use the
            // shared listener.
            if (listDefaultSelectCode.contains(l.getCode())) {
                tv = createLabelView(l, null);
                ((CustomTextView) tv).setStatus(true);
                selectlabels.add(l);
            } else {
                tv = createLabelView(l);
            }
            if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                oWidth = vWidth - pading;
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }

            layout.addView(tv);
            oWidth = oWidth - tv.getMeasuredWidth();

        }
        // A trailing "+" item is added through customAddLabel, so tapping it calls addCallBack.
        // Its code is its own hashCode as a string.
        LabelBean labelBean = new LabelBean();
        labelBean.setCode(labelBean.hashCode() + "");
        labelBean.setName("      +      ");
        customAddLabel(labelBean);
    }


    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabel(List<LabelBean> labels, String defaultSelectCode) {
        // Every item is clickable. Only the item whose code equals defaultSelectCode gets
        // setStatus(true), and it is not recorded in singleLabelBean or selectlabels. Each code
        // must be non-null after toLabelBean, because equals is called on it.
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        int oWidth = vWidth - dip2px(mContext, 10); // 父布局宽度
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        for (int i = 0; i < labels.size(); i++) {
            LabelBean l = labels.get(i);
            View tv = createLabelView(l);
            if (l.getCode().equals(defaultSelectCode))
                ((CustomTextView) tv).setStatus(true);

            if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                oWidth = vWidth - pading;
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(0, pading, 0, 0);
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }

            layout.addView(tv);
            oWidth = oWidth - tv.getMeasuredWidth();

        }
    }

    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabel(List<LabelBean> labels) {
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        // This overload uses 5dp for the budget, the wrap test and the row padding. The items
        // still carry createLabelView's 10dp right margin.
        int oWidth = vWidth - dip2px(mContext, 5); // 父布局宽度
        int pading = dip2px(mContext, 5); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        if (labels != null)
            for (int i = 0; i < labels.size(); i++) {
                LabelBean l = labels.get(i);
                View tv = createLabelView(l);
                if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                    oWidth = vWidth - pading;
                    layout = new LinearLayout(mContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(0, pading, 0, 0);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    addView(layout);
                }

                layout.addView(tv);
                oWidth = oWidth - tv.getMeasuredWidth();

            }
    }

    /**
     * 填充标签
     *
     * @param labels
     */
    public void showLabel(List<LabelBean> labels, int type) {
        // Writes type into every bean's category code as a string (for example, 3 becomes "3").
        // This changes the caller's beans before the items are built.
        if (labels == null) return;
        toLabelBean(labels);
        labelBeans = labels;
        int oWidth = vWidth - dip2px(mContext, 10); // 父布局宽度
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LinearLayout layout = new LinearLayout(mContext); // 每行item 存放布局
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        if (labels != null)
            for (int i = 0; i < labels.size(); i++) {
                LabelBean l = labels.get(i);
                l.setCategoryCode(type + "");
                View tv = createLabelView(l);
                if (layout.getChildCount() != 0 && tv.getMeasuredWidth() + pading > oWidth) { //换行
                    oWidth = vWidth - pading;
                    layout = new LinearLayout(mContext);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(0, pading, 0, 0);
                    layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    addView(layout);
                }

                layout.addView(tv);
                oWidth = oWidth - tv.getMeasuredWidth();

            }
    }

    /**
     * 清空所有标签
     */
    public void clearAllLabels() {
        // labelBeans is the list a show method received, so clear() empties the caller's list too.
        // If no show method or XML data ever set it, nothing is removed, including items added
        // through the add methods.
        if (labelBeans != null) {
            labelBeans.clear();
            selectlabels.clear();
            removeAllViews();
        }
    }

    /**
     * 移除某个item
     *
     * @param code
     */
    public void removeLabes(String code) {
        // Removes the first selected bean with a matching code and stops. The views and their
        // status are left untouched.
        for (int i = 0; i < selectlabels.size(); i++) {
            LabelBean labelBean = selectlabels.get(i);
            if (labelBean.getCode().equals(code)) {
                selectlabels.remove(i);
                break;
            }
        }
    }

    /**
     * 设置标签为选中状态
     *
     * @param code
     * @param b
     */
    public void setLabelStatus(String code, boolean b) {

        // Both values of b lead findView to handle the matching item the same way: status true and
        // the bean recorded.
        findView(this, code, b);
    }

    public void removeLabelView(String code) {
        // Removes the matching item's view only. selectlabels keeps the bean, and a row can be
        // left with no items.
        removeLabel(this, code);
    }

    /**
     * 移除某个item
     *
     * @param code
     */
    private void removeLabel(ViewGroup viewGroup, String code) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                removeLabel((ViewGroup) v, code);
            } else if (v instanceof CustomTextView) {
                // The parent row is read before removal because removeView detaches the item from
                // it.
                LinearLayout layout = (LinearLayout) v.getParent();

                CustomTextView textView = (CustomTextView) v;
                LabelBean labelBean1 = (LabelBean) textView.getTag();

                if (labelBean1.getCode().equals(code)) {
                    // After a removal, this row's indices shift, so the loop stops here. The outer
                    // recursion still continues into later rows.
                    layout.removeView(textView);
                    break;
                }
            }
        }
    }

    /**
     * 遍历所有标签 找到指定code 修改标签状态
     *
     * @param viewGroup
     * @param code
     * @param select
     */
    public void findView(ViewGroup viewGroup, String code, boolean select) {
        // Walks every row and skips items whose isEnable() is false. A matching enabled item gets
        // status true and is recorded: added to selectlabels if contains() finds it absent in
        // multi mode, or stored as singleLabelBean in single mode. In single mode, every other
        // enabled item gets status false. In multi mode, non-matching items are left as they are.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                findView((ViewGroup) v, code, select);
            } else if (v instanceof CustomTextView) {
                CustomTextView textView = (CustomTextView) v;
                if (!textView.isEnable()) continue;
                LabelBean labelBean1 = (LabelBean) textView.getTag();
                if (labelBean1.getCode().equals(code) && !select) {
                    textView.setStatus(true);
                    if (selectType) {
                        if (!selectlabels.contains(labelBean1)) selectlabels.add(labelBean1);
                    } else {
                        singleLabelBean = labelBean1;
                    }
                } else if (labelBean1.getCode().equals(code) && select) {
                    textView.setStatus(true);
                    if (selectType) {
                        if (!selectlabels.contains(labelBean1)) selectlabels.add(labelBean1);
                    } else {
                        singleLabelBean = labelBean1;
                    }

                } else if (!selectType) {
                    textView.setStatus(false);
                }

            }
        }
    }

    // Returns null until something has been picked in single mode.
    public LabelBean getSingleLabel() {
        return singleLabelBean;
    }

    // Returns the live selection list, not a copy.
    public List<LabelBean> getLabels() {

        return selectlabels;
    }

    // Goes through findView, so in single mode it also clears the status of every other enabled
    // item.
    public void seletcLabel(String code) {
        setLabelStatus(code, true);
    }

    // Does nothing in single mode. In multi mode it adds to the existing selection and does not
    // replace it.
    public void selectMoreLabel(List<String> codes) {
        if (selectType)
            selectViewLabel(this, codes);
    }

    /**
     * 选择多个标签
     *
     * @param list
     */
    public void selectMoreLabelBean(List<LabelBean> list) {
        // Overwrites each passed bean's code with its labelCode, which changes the caller's
        // objects, and then matches items by that code.
        if (selectType) {
            for (LabelBean LabelBean : list) {
                LabelBean.setCode(LabelBean.getLabelCode());
            }
            selectViewLabelBean(this, list);
        }
    }

    /**
     * 选择多个标签
     *
     * @param list
     */
    private void selectViewLabelBean(ViewGroup viewGroup, List<LabelBean> list) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                selectViewLabelBean((ViewGroup) v, list);
            } else if (v instanceof CustomTextView) {
                CustomTextView textView = (CustomTextView) v;
                LabelBean labelBean1 = (LabelBean) textView.getTag();
                // Unlike findView, this does not check isEnable(), so disabled items can be
                // selected here too. A bean already in selectlabels is skipped.
                if (exsitLableBean(list, labelBean1.getCode()) && !selectlabels.contains(labelBean1)) {
                    textView.setStatus(true);
                    selectlabels.add(labelBean1);
                }
            }
        }
    }

    private void selectViewLabel(ViewGroup viewGroup, List<String> list) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                selectViewLabel((ViewGroup) v, list);
            } else if (v instanceof CustomTextView) {
                CustomTextView textView = (CustomTextView) v;
                LabelBean labelBean1 = (LabelBean) textView.getTag();
                // Same walk as selectViewLabelBean, but it matches against plain code strings.
                if (exsitLable(list, labelBean1.getCode()) && !selectlabels.contains(labelBean1)) {
                    textView.setStatus(true);
                    selectlabels.add(labelBean1);
                }
            }
        }
    }

    /**
     * 判断数组中是否存在所传code
     *
     * @param codes
     * @param code
     * @return
     */
    private boolean exsitLable(List<String> codes, String code) {
        // Linear scan that calls equals on each listed element, so the list must not contain null
        // entries.
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).equals(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断数组中是否存在所传code
     *
     * @param codes
     * @param code
     * @return
     */
    private boolean exsitLableBean(List<LabelBean> codes, String code) {
        // Compares the getCode() value of each listed bean. Every bean in the list needs a
        // non-null code.
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).getCode().equals(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取本view 内的单标签 高度
     *
     * @param row
     * @return
     */
    public int getMaxHeight(int row) {
        // Builds a probe item with the text "33" and never adds it to the layout. Its measured
        // height is multiplied by row, and two pading are added. For example, a 60 px item, 3 rows
        // and pading 20 give 40 + 180 = 220.
        int pading = dip2px(mContext, 10); // textview 右边距、底边距
        LabelBean l = new LabelBean();
        l.setCode(l.hashCode() + "");
        l.setName("33");
        View v = createLabelView(l);
        int itemHeight = v.getMeasuredHeight();
        itemHeight = itemHeight * row;

        return pading * 2 + itemHeight;
    }


    // Copies values in both directions between name and labelName and between code and labelCode,
    // filling whichever side is empty. For example, code empty and labelCode "7" makes labelCode
    // stay "7" and code become "7". A null list returns without changes.
    public void toLabelBean(List<LabelBean> list) {
        if (list == null) return;
        for (LabelBean labelBean : list) {
            if (TextUtils.isEmpty(labelBean.getLabelName())) {
                labelBean.setLabelName(labelBean.getName());
            }
            if (TextUtils.isEmpty(labelBean.getLabelCode())) {
                labelBean.setLabelCode(labelBean.getCode());
            }
            if (TextUtils.isEmpty(labelBean.getCode())) {
                labelBean.setCode(labelBean.getLabelCode());
            }
            if (TextUtils.isEmpty(labelBean.getName())) {
                labelBean.setName(labelBean.getLabelName());
            }
        }
    }

    // Implemented by the caller to react when the "+" item is tapped.
    public interface IaddCallBack {
        public void addLabelBack();
    }

    // Set through setAddCallBack. The "+" click handler checks it for null before calling it.
    IaddCallBack addCallBack;
}
