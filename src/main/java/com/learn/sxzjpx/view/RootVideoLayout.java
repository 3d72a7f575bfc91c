/*
 * Sizes the video container from the screen and ignores the constraints offered by its parent.
 * Both dimensions are forced as EXACTLY specs, so children are measured against a fixed box.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.learn.sxzjpx.utils.DensityUtil;

/**
 * 按屏幕宽度以 16:9 控制高度，横屏时使用屏幕高度
 */
public class RootVideoLayout extends FrameLayout {

    public RootVideoLayout(@NonNull Context context) {
        super(context);
    }

    public RootVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RootVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DensityUtil.getScreenWidth();
        // Integer division rounds down: a 1080 px wide screen gives 9 * 1080 / 16 = 607.
        int height = 9 * width / 16;
        // A screen at least as wide as it is tall, such as 1920 by 1080, takes the full height of
        // 1080 instead of 1080 from the ratio.
        if (width >= DensityUtil.getScreenHeight()) {
            height = DensityUtil.getScreenHeight();
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
