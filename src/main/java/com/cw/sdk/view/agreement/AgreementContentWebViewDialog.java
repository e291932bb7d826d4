/*
 * A title-less dialog that fills the screen with a white WebView showing one agreement URL, with
 * JavaScript and DOM storage enabled. Back steps through the page history before closing, and show
 * re-applies immersive full screen once the window is displayed.
 */
package com.cw.sdk.view.agreement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.sdk.log.Log;
import com.cw.sdk.util.ViewHelper;

/**
 * 协议内容页：全屏 WebView 加载协议地址
 */
public class AgreementContentWebViewDialog extends Dialog {

    private final WebView webView;

    public AgreementContentWebViewDialog(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        // 链接在当前 WebView 内打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The decor view's default padding is cleared and the size is set to MATCH_PARENT, so
            // the page reaches the screen edges instead of sitting in an inset dialog box.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);

        // An empty or null URL is only logged, and the dialog still opens as a blank white page.
        if (TextUtils.isEmpty(url)) {
            Log.e("CWSDK", "agreement url is empty");
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the immersive flags are set on the window that is now
        // displayed.
        ViewHelper.hideBottomUIMenu(getWindow());
    }
}
