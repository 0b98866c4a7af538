/*
 * Draws a circular progress view in three layers: a full background ring, an optional centred
 * percentage text, and a progress arc that starts at the top and runs clockwise. The colours,
 * stroke width, text size, maximum, text visibility and style come from XML attributes with fixed
 * defaults. setProgress clamps the value and requests a redraw that works from any thread.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.yo.thing.R;

/**
 * 圆形进度条: 底圈 + 进度圆弧, 中间可显示百分比
 */
public class RoundProgressBar extends View {

    /**
     * STROKE draws a ring arc with the percentage text. Any other style value draws a filled wedge
     * without text.
     */
    private static final int STROKE = 0;

    private Paint paint = new Paint();
    private RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
        // Default sizes of 5 and 15 are raw pixels, because getDimension returns its fallback
        // unconverted.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // Insetting the radius by half the stroke keeps the ring inside the view. For example,
        // width 100 and roundWidth 10 give centre 50 and radius 45, so the stroke covers 40..50
        // from the centre.
        float radius = centre - roundWidth / 2;

        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        // For example, progress 30 with max 120 gives 25, which is shown as "25%". Integer
        // truncation means values under 1% show no text.
        int percent = (int) (progress * 100f / max);
        if (textIsDisplayable && percent != 0 && style == STROKE) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String text = percent + "%";
            // The text is centred horizontally by its measured width. Its baseline sits half a
            // text size below the centre, which places it roughly in the middle vertically.
            canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
        }

        paint.setColor(roundProgressColor);
        paint.setStrokeWidth(roundWidth);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        if (style == STROKE) {
            paint.setStyle(Paint.Style.STROKE);
            // Angle -90 starts the arc at the top. For example, progress 30 of 120 sweeps 90
            // degrees clockwise.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        } else if (progress != 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // With useCenter set to true, the arc is drawn as a pie wedge. It is skipped at zero
            // progress.
            canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
        }
    }

    /** 设置进度, 超过最大值按最大值; 可在非 UI 线程调用 */
    public synchronized void setProgress(int progress) {
        // Values are clamped to 0..max, so 150 with max 100 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
