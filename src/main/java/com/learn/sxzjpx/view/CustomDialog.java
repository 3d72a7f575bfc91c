/*
 * Builds a styled prompt dialog from the dialog_custom layout through a fluent Builder. The
 * setters only record the title, message, button texts, listeners and optional colors; create()
 * inflates the layout and applies them. A null text hides its view, so a dialog can show a single
 * button, and the divider shows only when both buttons have text. A button without a listener just
 * dismisses the dialog.
 */
package com.learn.sxzjpx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.learn.sxzjpx.R;

/**
 * 提示对话框：标题、内容、确定/取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * These are boxed so that null means the layout's own text color is kept.
         */
        private Integer cancelColor;
        private Integer confirmColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            this.confirmColor = color;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings, so one Builder can create
         * several dialogs with the same content.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_custom);
            TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
            TextView tvMessage = dialog.findViewById(R.id.tv_dialog_message);
            setText(tvTitle, title);
            setText(tvMessage, message);
            // The confirm view is the positive button and the cancel view the negative one, and
            // the which value the listener receives follows that pairing.
            setButton(dialog, dialog.findViewById(R.id.tv_dialog_confirm), positiveText,
                    positiveListener, confirmColor, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, dialog.findViewById(R.id.tv_dialog_cancel), negativeText,
                    negativeListener, cancelColor, DialogInterface.BUTTON_NEGATIVE);
            // The divider between the buttons only shows when both are present.
            dialog.findViewById(R.id.v_dialog_divider).setVisibility(
                    positiveText != null && negativeText != null ? View.VISIBLE : View.GONE);
            return dialog;
        }

        private static void setText(TextView tv, String text) {
            tv.setText(text);
            // Only null hides the view; an empty string still leaves it visible.
            tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        private static void setButton(final CustomDialog dialog, TextView button, String text,
                                      final DialogInterface.OnClickListener listener, Integer color, final int which) {
            setText(button, text);
            // A color given through the Builder overrides the one from the layout.
            if (color != null)
                button.setTextColor(color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces the default dismiss, so the dialog stays open
                    // unless the listener closes it.
                    if (listener != null)
                        listener.onClick(dialog, which);
                    else
                        dialog.dismiss();
                }
            });
        }
    }
}
