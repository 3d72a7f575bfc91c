/*
 * Turns taps on the player area into show and hide events for the playback controls. onTouchEvent
 * consumes every event and calls performClick only for a tap; performClick toggles through
 * callDelayStart or callEnd, and the listener receives true or false. The isShow flag and a single
 * hide Runnable on the main-thread handler are the shared state. Every show or hide first removes
 * any pending hide, so at most one timer is queued.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 播放器上方的触摸层：单击切换控制栏的显示，显示后 5 秒自动隐藏
 */
public class MkPlayerTouch extends FrameLayout {

    private static final long HIDE_DELAY = 5000;

    /**
     * Bound to the main looper, so the timed hide always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private OnVideoTouchListener mListener;
    private boolean isShow;
    private float downX, downY;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            callEnd();
        }
    };

    public MkPlayerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnVideoTouchListener(OnVideoTouchListener l) {
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap (no move past the slop) toggles the controls.
                if (Math.abs(event.getX() - downX) <= mTouchSlop && Math.abs(event.getY() - downY) <= mTouchSlop) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick still calls any attached OnClickListener and sends the accessibility
        // click event.
        super.performClick();
        if (isShow)
            callEnd();
        else
            callDelayStart();
        return true;
    }

    /**
     * 显示控制栏，不自动隐藏
     */
    public void callStart() {
        // Cancelling a pending hide first is what keeps the bar showing here until callEnd.
        callRemove();
        isShow = true;
        if (mListener != null)
            mListener.onSingleClick(true);
    }

    /**
     * 显示控制栏，5 秒后隐藏
     */
    public void callDelayStart() {
        callStart();
        // The hide is queued after callStart has cleared the old one, so each tap restarts the
        // full 5-second wait.
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    /**
     * 隐藏控制栏
     */
    public void callEnd() {
        // Also runs from the timer itself; removing the callback that is currently running has no
        // effect.
        callRemove();
        isShow = false;
        if (mListener != null)
            mListener.onSingleClick(false);
    }

    /**
     * 取消待执行的隐藏
     */
    public void callRemove() {
        mHandler.removeCallbacks(mHideRunnable);
    }

    public interface OnVideoTouchListener {
        void onSingleClick(boolean show);
    }
}
