/*
 * Shows a full-screen dialog that hosts a WebView, loads the given page and intercepts
 * custom-scheme navigations from it. A progress callback hides the passed loading indicator and
 * shows the dialog once loading reaches 100. A WebViewClient sends each requested URL through
 * handleUri, which closes the dialog, hands the stored params to GooglePaySdk.pay, or passes the
 * URL to an external app. The WebView is built in onCreate, which Android runs on the first show()
 * or create(), and it is destroyed in dismiss.
 */
package com.cw.sdk.view.pay

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi

import com.cw.sdk.R
import com.cw.sdk.WPara
import com.cw.sdk.pay.GooglePaySdk
import com.cw.sdk.view.loading.KProgressHUD

class H5Dialog(val hud:KProgressHUD,
    val params:WPara,
    context: Context,
    private val h5Url:String) : Dialog(context, R.style.CustomDialog) {

    /**
     * Null until onCreate assigns it; dismiss destroys the WebView but keeps the reference.
     */
    private var webView: WebView?=null

    override fun dismiss() {
        webView?.destroy()
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // RelativeLayout and returns that RelativeLayout, which becomes the content view further
        // down.
        val layout = LayoutInflater.from(context).inflate(R.layout.view_h5,  RelativeLayout(context))
        // Window features must be requested before setContentView, which is called at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val win: Window? = this.window
        if (win != null) {
            win.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        webView = layout.findViewById(R.id.webview)
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress 100 means the page finished loading, so the dialog stays hidden behind
                // the loading indicator until then; the callback can fire again on later page
                // loads.
                if (newProgress == 100) {
                    hud.dismiss()
                    show()
                }
            }
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                println(url)
                return handleUri(url)
            }

            // This request-based overload is used from API 24, and the string overload serves
            // older releases; both print the URL and share handleUri.
            @RequiresApi(api = 24)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                println(request.url)
                return handleUri(request.url.toString())
            }

            private fun handleUri(url: String):Boolean {
                if (url.startsWith("coolwintec")) {
                    when {
                        url.contains("closeDialog") -> {

                            dismiss()
                        }
                        url.contains("googlePay")-> {
                            // The dialog is dismissed, which destroys the WebView, before payment
                            // starts with the params given at construction.
                            dismiss()
                            GooglePaySdk.getInstance().pay(this@H5Dialog.params)
                        }
                        else -> {
                            return false
                        }
                    }
                    return true
                }
                // 微信支付
                else if (url.startsWith("weixin")) {
                    // startActivity throws when no app handles the URL; the catch then closes the
                    // dialog, shows a notice alert and falls through to the final return false.
                    try {
                        hud.dismiss()
                        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                        dismiss()
                        return true
                    } catch (e1: java.lang.Exception) {
                        dismiss()
                        val builder = AlertDialog.Builder(context)
                            .setTitle("支付中心")
                            .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付")
                            .setPositiveButton(
                                "确定"
                            ) { dialog, which -> }
                        builder.create().show()
                    }
                } else {
                    // Follows the same launch-or-alert pattern as the branch above; here the
                    // alert's confirm button also opens a fixed https page through ACTION_VIEW.
                    if (url.startsWith("alipay")) {
                        try {
                            hud.dismiss()
                            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url) ))
                            dismiss()
                            return true
                        } catch (e1: java.lang.Exception) {
                            dismiss()
                            val builder = AlertDialog.Builder(context)
                                .setTitle("支付中心")
                                .setMessage("该手机没有安装支付宝客户端，请安装支付宝后重新完成支付")
                                .setPositiveButton(
                                    "确定"
                                ) { dialog, which ->
                                    val uri = Uri.parse("https://d.alipay.com")
                                    context.startActivity(Intent("android.intent.action.VIEW", uri ))
                                }
                            builder.create().show()
                        }
                    }
                }
                return false
            }
        }
        // JavaScript is enabled before loadUrl so the first page can run scripts.
        webView?.settings?.javaScriptEnabled = true
        webView?.loadUrl(this.h5Url)
        setContentView(layout)
        // The back key cancels the dialog, but taps outside it do not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // A transparent background and MATCH_PARENT size, together with FLAG_FULLSCREEN set above,
        // let the web content fill the screen.
        win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        win?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
