/*
 * Draws a two-state toggle as a rounded track with a thumb: the thumb sits on the left when
 * unchecked and on the right when checked. Clicks flip the state through CompoundButton. The
 * constructor reads sizes and colours from the SwitchButton styleable, falling back to
 * density-scaled defaults. onMeasure asks for room for two thumb widths plus margins and padding,
 * and onDraw paints the track and then the thumb from the current checked state.
 */
package com.yo.thing.widget.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.yo.thing.R;

/**
 * 开关按钮: 圆角底座 + 滑块, 选中时滑块在右边、底座用 onColor; 点击切换
 */
public class SwitchButton extends CompoundButton {

    /**
     * Shared by both drawing steps in onDraw, which sets the colour and bounds again before each
     * use.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private int mOnColor;
    private int mOffColor;
    private int mThumbColor;
    private float mThumbWidth;
    private float mThumbHeight;
    private float mThumbMargin;
    private float mRadius;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        mThumbMargin = a.getDimension(R.styleable.SwitchButton_thumb_margin, 2 * density);
        mThumbWidth = a.getDimension(R.styleable.SwitchButton_thumb_width, 24 * density);
        mThumbHeight = a.getDimension(R.styleable.SwitchButton_thumb_height, 24 * density);
        mOnColor = a.getColor(R.styleable.SwitchButton_onColor, 0xFF4CD964);
        mOffColor = a.getColor(R.styleable.SwitchButton_offColor, 0xFFE3E3E3);
        mThumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, 0xFFFFFFFF);
        // The default is half the thumb height, so a 24dp by 24dp thumb gets 12dp corners and is
        // drawn as a circle.
        mRadius = a.getDimension(R.styleable.SwitchButton_radius, mThumbHeight / 2);
        a.recycle();
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Repaints so that the thumb and track colour follow the new state at once.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the defaults at density 2, the thumb is 48px and the margin 4px, so w = 96 + 8 =
        // 104 and h = 48 + 8 = 56, before padding. resolveSize gives way to an exact spec and caps
        // the value at an at-most spec.
        int w = (int) (mThumbWidth * 2 + mThumbMargin * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (mThumbHeight + mThumbMargin * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        mPaint.setColor(isChecked() ? mOnColor : mOffColor);
        mRect.set(left, top, right, bottom);
        // The track corners use the thumb radius plus the margin, so they stay concentric with the
        // thumb, which is inset by that margin.
        canvas.drawRoundRect(mRect, mRadius + mThumbMargin, mRadius + mThumbMargin, mPaint);

        float thumbLeft = isChecked() ? right - mThumbMargin - mThumbWidth : left + mThumbMargin;
        mPaint.setColor(mThumbColor);
        // The thumb's height comes from the view's real height minus the margins, not from
        // mThumbHeight, so a taller layout height stretches the thumb vertically.
        mRect.set(thumbLeft, top + mThumbMargin, thumbLeft + mThumbWidth, bottom - mThumbMargin);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
