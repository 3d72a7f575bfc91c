/*
 * Draws a circular progress ring. The constructor fixes the colors and a 2 dp stroke. setMax and
 * setProgress clamp their values into 0..max and request a redraw. onDraw fits a centered square
 * ring inside the padding, draws the full gray circle, and then draws the blue arc starting from
 * the top.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.learn.sxzjpx.R;

/**
 * 圆环进度条：灰色底环上按 progress/max 画出蓝色弧
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mRingColor;
    private final int mProgressColor;
    private final float mRingWidth;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingColor = ContextCompat.getColor(context, R.color.gray_text);
        mProgressColor = ContextCompat.getColor(context, R.color.sxzjpx_blue);
        // Converts 2 dp to pixels; for example, a density of 3 gives 6 px.
        mRingWidth = 2 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and any progress above the new max is lowered to it.
        this.max = max < 0 ? 0 : max;
        if (progress > this.max)
            progress = this.max;
        // postInvalidate lets these setters be called from threads other than the UI thread.
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0)
            progress = 0;
        this.progress = progress > max ? max : progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring's side is the smaller inner dimension. A view no larger than the stroke width
        // draws nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= mRingWidth)
            return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + mRingWidth / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + mRingWidth / 2;
        // The oval is inset by half the stroke so the whole stroke stays inside the square. For
        // example, a 100 px view with no padding and a 6 px stroke gives an oval from 3 to 97.
        mOval.set(left, top, left + size - mRingWidth, top + size - mRingWidth);
        mPaint.setColor(mRingColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        if (max > 0 && progress > 0) {
            mPaint.setColor(mProgressColor);
            // -90 degrees starts the arc at the top. Multiplying in float keeps fractions:
            // progress 25 with max 100 sweeps 90 degrees clockwise.
            canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
        }
    }
}
