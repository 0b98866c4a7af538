/*
 * A horizontal, vertically centred row that inflates a title/content layout into itself and fills
 * both texts from XML attributes when they are given. The setters and getters read and write those
 * two TextViews directly.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yo.thing.R;

/**
 * 设置项: 左边标题, 右边内容和箭头
 */
public class ArrowItemView extends LinearLayout {

    private TextView titleTv;
    private TextView contentTv;

    public ArrowItemView(Context context) {
        this(context, null);
    }

    public ArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot set to true, the layout's children end up inside this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.preference_detail_item, this, true);
        titleTv = (TextView) findViewById(R.id.title);
        contentTv = (TextView) findViewById(R.id.content);
        // Without attributes, as in the one-argument constructor, both texts keep what the layout
        // gives them. An attribute left out yields null, which TextView shows as empty text.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceRightDetailView);
            titleTv.setText(a.getString(R.styleable.PreferenceRightDetailView_titleText));
            contentTv.setText(a.getString(R.styleable.PreferenceRightDetailView_contentText));
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public CharSequence getTitle() {
        return titleTv.getText();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public CharSequence getContent() {
        return contentTv.getText();
    }
}
