/*
 * Shows a full-screen, non-cancellable dialog with two agreement rows whose titles come from the
 * constructor. Tapping a row's agree icon toggles that row's flag and restyles it, and the confirm
 * button is restyled and made clickable only while both flags are set. Pressing confirm dismisses
 * the dialog and reports 1 to the registered listener. Tapping a row's next area opens
 * AgreementContentWebViewDialog with url1 or url2, and the bottom system UI is hidden on show and
 * whenever the window regains focus.
 */
package com.cw.sdk.view.agreement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.sdk.R;
import com.cw.sdk.util.ViewHelper;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Both flags start false, matching a confirm button that starts out unclickable; onClick keeps
     * the flags in step with the row styling and the confirm state.
     */
    private boolean agreeOperationEnable = false;//是否同意服务条款
    private boolean agreePrivacyEnable = false;//是否同意隐私协议

    private Button confirm;
    private LinearLayout llPrivacy;
    private RelativeLayout rlPrivacyNext;
    private TextView privateTitleName;
    private ImageView privacyNext;
    private ImageView ivPrivacy;
    private TextView tvPrivateAbout;
    private TextView tvPrivateContent;
    private ImageView ivAgreePrivacy;
    private LinearLayout llOperation;
    private RelativeLayout rlOperationNext;
    private TextView operationTitleName;
    private ImageView operationNext;
    private ImageView ivOperation;
    private TextView tvOperationAbout;
    private TextView tvOperationContent;
    private ImageView ivAgreeOperation;

    /**
     * Receives onClick(1) after confirm; if none is set, confirm only dismisses the dialog.
     */
    private OnClickListener clickListener;

    /**
     * url1 belongs to the title1 row and url2 to the title2 row; they are read only when a next
     * area is tapped, so setUrl1 and setUrl2 still take effect after the dialog is shown.
     */
    private String url1;
    private String url2;


    /**
     * @param title1 隐私政策的名称
     * @param title2 用于显示运营方信息
     */
    public AgreementDialog(Context context, String title1, String title2, String url1, String url2) {
        super(context, R.style.CustomDialog);
        this.url1 = url1;
        this.url2 = url2;
        // With a non-null root, inflate attaches the layout to the new RelativeLayout and returns
        // that RelativeLayout, so view is the wrapper and the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_agreement, new RelativeLayout(context));
        llPrivacy = view.findViewById(R.id.ll_privacy);
        rlPrivacyNext = view.findViewById(R.id.rl_privacy_next);
        privateTitleName = view.findViewById(R.id.tv_privateTitleName);
        privacyNext = view.findViewById(R.id.iv_privacyNext);
        ivPrivacy = view.findViewById(R.id.iv_privacy);
        tvPrivateAbout = view.findViewById(R.id.tv_privateAbout);
        tvPrivateContent = view.findViewById(R.id.tv_privateContent);
        ivAgreePrivacy = view.findViewById(R.id.iv_agreePrivacy);
        llOperation = view.findViewById(R.id.ll_operation);
        rlOperationNext = view.findViewById(R.id.rl_operation_next);
        operationTitleName = view.findViewById(R.id.tv_operationTitleName);
        operationNext = view.findViewById(R.id.iv_operationNext);
        ivOperation = view.findViewById(R.id.iv_operation);
        tvOperationAbout = view.findViewById(R.id.tv_operationAbout);
        tvOperationContent = view.findViewById(R.id.tv_operationContent);
        ivAgreeOperation = view.findViewById(R.id.iv_agreeOperation);

        // Each title is shown twice, as the row name and as its content text.
        privateTitleName.setText(title1);
        tvPrivateContent.setText(title1);
        operationTitleName.setText(title2);
        tvOperationContent.setText(title2);
        confirm = view.findViewById(R.id.btn_agreementConfirm);
        confirm.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable again; in the other
        // order, confirm would respond before both terms are agreed.
        confirm.setClickable(false);
        ivAgreePrivacy.setOnClickListener(this);
        ivAgreeOperation.setOnClickListener(this);

        rlPrivacyNext.setOnClickListener(this);
        rlOperationNext.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            // Zero decor padding together with MATCH_PARENT width and height lets the content fill
            // the whole window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        setContentView(view);
        // Back presses and outside touches cannot close the dialog, so within this class only
        // confirm dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agreementConfirm) {
            // dismiss is called before the listener, so the callback runs after the dialog has
            // begun closing.
            dismiss();
            if (clickListener != null)
                clickListener.onClick(1);
        } else if (id == R.id.iv_agreeOperation) {
            // Unchecking always disables confirm, while checking enables it only if the other row
            // is already checked; e.g. tapping privacy and then operation enables confirm on the
            // second tap, and tapping either again disables it.
            if (agreeOperationEnable) {
                recoverConfirm();
                changeOperation(false);
                agreeOperationEnable = false;
            } else {
                if (agreePrivacyEnable) {
                    changeConfirm();
                }
                changeOperation(true);
                agreeOperationEnable = true;
            }
        } else if (id == R.id.iv_agreePrivacy) {
            // Same logic as the operation branch, with the two flags swapped.
            if (agreePrivacyEnable) {
                recoverConfirm();
                changePrivacy(false);
                agreePrivacyEnable = false;
            } else {
                if (agreeOperationEnable)
                    changeConfirm();
                changePrivacy(true);
                agreePrivacyEnable = true;
            }
        } else if (id == R.id.rl_privacy_next) {
            // Each tap creates a new web-view dialog on top of this one, which stays open
            // underneath.
            new AgreementContentWebViewDialog(getContext(), url1).show();
            Log.e("Agreement", "隐私政策");
        } else if (id == R.id.rl_operation_next) {
            new AgreementContentWebViewDialog(getContext(), url2).show();
            Log.e("Agreement", "运营政策");
        }
    }

    /**
     * Unclickable state with the confirm_01 background, used whenever either row is unchecked.
     */
    private void recoverConfirm() {
        confirm.setBackgroundResource(R.drawable.confirm_01);
        confirm.setClickable(false);
    }

    private void changeConfirm() {
        confirm.setBackgroundResource(R.drawable.confirm_02);
        confirm.setClickable(true);
    }

    /**
     * Only restyles the row between the checked look (orange frame, _02 icons) and the unchecked
     * look; the caller updates agreePrivacyEnable and the confirm button.
     */
    private void changePrivacy(boolean change) {
        if (change) {
            llPrivacy.setBackgroundResource(R.drawable.orangeframe_bg);
            ivAgreePrivacy.setImageResource(R.drawable.agree_02);
            ivPrivacy.setImageResource(R.drawable.operation_02);
            privacyNext.setImageResource(R.drawable.next_02);
            privateTitleName.setTextColor(Color.parseColor("#e4a118"));
        } else {
            llPrivacy.setBackgroundResource(R.drawable.blackframe_bg);
            ivAgreePrivacy.setImageResource(R.drawable.agree_01);
            ivPrivacy.setImageResource(R.drawable.operation_01);
            privacyNext.setImageResource(R.drawable.next_01);
            privateTitleName.setTextColor(Color.parseColor("#b0b0b0"));
        }
    }

    /**
     * Styling for the second row; like changePrivacy, it leaves the flag and the confirm button to
     * the caller.
     */
    private void changeOperation(boolean change) {
        if (change) {
            llOperation.setBackgroundResource(R.drawable.orangeframe_bg);
            ivAgreeOperation.setImageResource(R.drawable.agree_02);
            ivOperation.setImageResource(R.drawable.privacy_02);
            operationNext.setImageResource(R.drawable.next_02);
            operationTitleName.setTextColor(Color.parseColor("#e4a118"));
        } else {
            llOperation.setBackgroundResource(R.drawable.blackframe_bg);
            ivAgreeOperation.setImageResource(R.drawable.agree_01);
            ivOperation.setImageResource(R.drawable.privacy_01);
            operationNext.setImageResource(R.drawable.next_01);
            operationTitleName.setTextColor(Color.parseColor("#b0b0b0"));
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setUrl1(String url) {
        this.url1 = url;
    }

    public void setUrl2(String url) {
        this.url2 = url;
    }

    /**
     * This class only ever passes 1, meaning confirm was pressed.
     */
    public interface OnClickListener {
        // 1 代表点击 确定
        void onClick(int result);
    }

    @Override
    public void show() {
        super.show();
        ViewHelper.hideBottomUIMenu(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain, not only in show, so the hidden state returns after
            // another window such as the web-view dialog has held focus.
            ViewHelper.hideBottomUIMenu(getWindow());
        }
    }

}
