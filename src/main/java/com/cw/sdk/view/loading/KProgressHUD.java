/*
 * A small spinner dialog built lazily. The builder-style setters store the style, dim amount and
 * cancellability; show creates the Dialog on first use and reuses it later, and dismiss hides it.
 * Calls are skipped for a finishing or destroyed activity, and exceptions from the dialog are
 * logged rather than thrown.
 */
package com.cw.sdk.view.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cw.sdk.log.Log;

/**
 * 简单的转圈加载框
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private Dialog mDialog;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private float mDimAmount = 0f;
    private boolean mCancellable = false;

    public KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style == null ? Style.SPIN_INDETERMINATE : style;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        // Values outside 0 to 1, such as 1.5 or -0.2, are ignored, and the previous amount stays.
        if (dimAmount >= 0 && dimAmount <= 1) {
            mDimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mCancellable = isCancellable;
        // Before the first show there is no dialog yet; buildDialog applies the stored flag when
        // it runs.
        if (mDialog != null) {
            mDialog.setCancelable(isCancellable);
        }
        return this;
    }

    public KProgressHUD show() {
        // Showing a dialog for a finishing activity can fail because its window is going away, so
        // this returns without building one.
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return this;
        }
        try {
            if (mDialog == null) {
                mDialog = buildDialog();
            }
            if (!mDialog.isShowing()) {
                Window window = mDialog.getWindow();
                if (window != null) {
                    // The dim amount is re-applied on every show, so a value changed after the
                    // first show takes effect the next time the dialog appears.
                    window.setDimAmount(mDimAmount);
                }
                mDialog.show();
            }
        } catch (Exception e) {
            Log.e("CWSDK", "KProgressHUD show failed: " + e);
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        // Clearing mDialog makes a later show build a new dialog instead of reusing this one.
        if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
            // 窗口已随 Activity 销毁，不能再移除
            mDialog = null;
            return;
        }
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            Log.e("CWSDK", "KProgressHUD dismiss failed: " + e);
        }
    }

    private Dialog buildDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes are given in dp; at density 2.0 the padding is 40 px and the corner radius 20 px.
        int padding = (int) (20 * density);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B0000000"));
        bg.setCornerRadius(10 * density);

        ProgressBar progressBar = new ProgressBar(mContext);
        // SPIN_INDETERMINATE is the only style, so the bar is always indeterminate.
        progressBar.setIndeterminate(mStyle == Style.SPIN_INDETERMINATE);
        FrameLayout container = new FrameLayout(mContext);
        container.setBackground(bg);
        container.setPadding(padding, padding, padding, padding);
        container.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(container);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded dark box visible, and
            // FLAG_DIM_BEHIND makes the dim amount set in show take effect.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCancelable(mCancellable);
        // Touches outside never cancel the dialog; when it is cancellable, only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
