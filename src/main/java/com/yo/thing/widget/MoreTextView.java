/*
 * A vertical layout that shows text clipped to maxLine lines and expands or collapses it with an
 * animation when tapped. initalize builds the children first: a text view and a right-aligned row
 * holding a label and an arrow image. initWithAttrs then applies the styled attributes through
 * bindTextView, and bindListener attaches the tap handler last. The label row is shown only when
 * the text has more lines than maxLine, and this is checked again after layout. Tapping anywhere
 * on the layout swaps the label text, rotates the arrow and animates the text height between its
 * collapsed and full sizes.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yo.thing.R;

public class MoreTextView extends LinearLayout {
    public int defaultTextColor = 0xFF000000;
    public int defaultTextSize = 12;
    public int defaultLine = 3;

    protected float textSize;
    protected int maxLine;
    protected int textColor;
    protected String text;

    protected ImageView expandView;
    protected TextView contentView;
    protected TextView tvMore;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initalize();
        initWithAttrs(context, attrs);
        bindListener();
    }

    protected void initWithAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreTextStyle);

        int textColor = a.getColor(R.styleable.MoreTextStyle_textColors, defaultTextColor);
        // The size is read in pixels and applied as COMPLEX_UNIT_PX, so the fallback
        // defaultTextSize means 12 px.
        textSize = a.getDimensionPixelSize(R.styleable.MoreTextStyle_textSizes, defaultTextSize);
        maxLine = a.getInt(R.styleable.MoreTextStyle_maxLine, defaultLine);
        text = a.getString(R.styleable.MoreTextStyle_text);

        bindTextView(textColor, textSize, maxLine, text);

        a.recycle();
    }

    protected void initalize() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT);

        contentView = new TextView(getContext());
        contentView.setLineSpacing(0, 1.25f);
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        expandView = new ImageView(getContext());
        int padding = dip2px(getContext(), 5);
        expandView.setPadding(padding, padding, padding, padding);
        expandView.setImageResource(R.drawable.text_ic_expand);

        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tvMore = new TextView(getContext());
        tvMore.setText("更多");
        tvMore.setTextColor(getContext().getResources().getColor(R.color.text_66));

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(tvMore);
        ll.addView(expandView);

        addView(ll, llp);

    }

    protected void bindTextView(int textColor, float textSize, int maxLine, String text) {
        contentView.setTextColor(textColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setText(text);
        // The collapsed height is the line height times maxLine; for example, 40 px lines with
        // maxLine 3 give 120 px, and the rest of the text is clipped.
        contentView.setHeight(contentView.getLineHeight() * maxLine);
        // Before the first layout the line count can still be 0, which hides the row here;
        // changView checks again later.
        expandView.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
        tvMore.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
        changView(maxLine);
    }

    private void changView(final int maxLine) {
        // post defers the check to the view's message queue, after the pending layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                // 排版后才有行数
                expandView.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
                tvMore.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void bindListener() {
        setOnClickListener(new OnClickListener() {
            // The expanded state lives in the listener and starts false, meaning collapsed.
            boolean isExpand;

            @Override
            public void onClick(View v) {
                // The label flips between its two texts; any other text is left unchanged.
                if ("更多".equals(tvMore.getText().toString())) {
                    tvMore.setText("收起");
                } else if ("收起".equals(tvMore.getText().toString())) {
                    tvMore.setText("更多");
                }
                isExpand = !isExpand;
                // Clears a running height animation, so a quick second tap starts from the current
                // height.
                contentView.clearAnimation();
                final int startValue = contentView.getHeight();
                final int delta;
                int durationMillis = 350;
                if (isExpand) {
                    // Example: line height 40, 5 lines and a collapsed height of 120 give a delta
                    // of 200 - 120 = 80. Collapsing from 200 later gives 120 - 200 = -80.
                    delta = contentView.getLineHeight() * contentView.getLineCount() - startValue;
                    RotateAnimation animation = new RotateAnimation(0, 180,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(durationMillis);
                    // fillAfter keeps the arrow turned 180 degrees after the animation ends, until
                    // the reverse rotation runs.
                    animation.setFillAfter(true);
                    expandView.startAnimation(animation);
                } else {
                    delta = contentView.getLineHeight() * maxLine - startValue;
                    RotateAnimation animation = new RotateAnimation(180, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(durationMillis);
                    animation.setFillAfter(true);
                    expandView.startAnimation(animation);
                }
                // grow or shrink the text height step by step
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime,
                            Transformation t) {
                        // interpolatedTime runs from 0 to 1 over 350 ms, so the height moves from
                        // startValue to startValue + delta.
                        contentView.setHeight((int) (startValue + delta * interpolatedTime));
                    }
                };
                animation.setDuration(durationMillis);
                contentView.startAnimation(animation);
            }
        });
    }

    public TextView getTextView() {
        return contentView;
    }

    /**
     * Updates the text and the row's visibility but not the content height, which keeps its last
     * value.
     */
    public void setText(CharSequence charSequence) {
        contentView.setText(charSequence);
        expandView.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
        tvMore.setVisibility(contentView.getLineCount() > maxLine ? View.VISIBLE : View.GONE);
        changView(maxLine);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 5 dip at density 1.5
        // gives 7.5 + 0.5 = 8 px.
        return (int) (dipValue * scale + 0.5f);
    }
}
