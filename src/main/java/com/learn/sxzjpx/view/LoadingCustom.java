/*
 * Shows a progress dialog bound to the activity behind the given context. The dialog and its
 * message view are created on the first showprogress and then reused. setMessage updates the
 * visible text once the dialog exists; before that it only stores the text for showprogress().
 * recycler dismisses the dialog and drops both references, so the next showprogress builds new
 * ones.
 */
package com.learn.sxzjpx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.learn.sxzjpx.R;

/**
 * 等待对话框：转圈和一行提示文字
 */
public class LoadingCustom {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTvMessage;
    private String mMessage;

    public LoadingCustom(Context context) {
        mContext = context;
    }

    public void setMessage(String msg) {
        mMessage = msg;
        if (mTvMessage != null)
            showMessage();
    }

    public void showprogress() {
        showprogress(mMessage, false);
    }

    public void showprogress(String msg, boolean cancelable) {
        // The context is unwrapped to find an activity. With no activity, for example from the
        // application context, nothing is shown.
        Activity activity = getActivity(mContext);
        // A dialog needs a live activity window.
        if (activity == null || activity.isFinishing())
            return;
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.LoadingDialog);
            mDialog.setContentView(R.layout.dialog_loading);
            mTvMessage = mDialog.findViewById(R.id.tv_loading_message);
        }
        // The argument replaces any message set earlier, so showprogress(null, ...) hides the text
        // line.
        mMessage = msg;
        showMessage();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing())
            mDialog.show();
    }

    public void dismissprogress() {
        if (mDialog != null && mDialog.isShowing()) {
            Activity activity = getActivity(mContext);
            // If the activity is already destroyed, dismiss is skipped and the dialog stays
            // referenced until recycler runs.
            if (activity != null && !activity.isDestroyed())
                mDialog.dismiss();
        }
    }

    /**
     * 释放对话框（页面销毁时调用）
     */
    public void recycler() {
        dismissprogress();
        mDialog = null;
        mTvMessage = null;
    }

    private void showMessage() {
        mTvMessage.setText(mMessage);
        // A null or empty message hides the line.
        mTvMessage.setVisibility(mMessage == null || mMessage.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private static Activity getActivity(Context context) {
        // Follows the base-context chain, such as a theme wrapper around an activity, and returns
        // the first activity found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
