/*
 * Holds at most one progress dialog in a static field. show closes any earlier dialog before it
 * builds, fills and shows a new one with the custom style and layout; close dismisses the dialog
 * and drops the reference.
 */
package com.yo.thing.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.yo.thing.R;

/**
 * 全局唯一的加载进度框
 */
public class CustomProgress extends Dialog {

    public static CustomProgress dialog;

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Closing first means repeated show calls leave only the newest dialog on screen.
        close();
        dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.progress_custom);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
        // A null or empty message hides the text line, so the dialog shows only its layout without
        // text.
        if (message == null || message.length() == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public static void close() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reference is cleared even when the dialog was already dismissed, so a second
            // close does nothing.
            dialog = null;
        }
    }
}
