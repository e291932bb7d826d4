/*
 * Shows web content in a dialog with a toolbar, a progress bar and an error view, and keeps its
 * own back history. The constructor inflates the layout, configures the WebView settings and
 * installs one MyWebViewClient. That client's URL stack records each page as it starts. The
 * toolbar's navigation button pops that stack through pageGoBack, then reloads the previous page
 * or closes the dialog. A main-frame load error puts the error view into the WebView's FrameLayout
 * parent, and the next page start removes it. Callers chain loadUrl and setTitleText, then call
 * show.
 */
package com.cw.sdk.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cw.sdk.R
import com.cw.sdk.log.Log
import com.cw.sdk.update.utils.FileManager
import com.cw.sdk.util.ViewHelper
import java.util.Stack

class WebViewDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    /**
     * Holds the single client whose URL stack pageGoBack reads. It must be the same object that is
     * set on the WebView, because the myWebViewClient getter creates a new client on every access.
     */
    private lateinit var mWebViewClient: MyWebViewClient
    private var mErrorView: View? = null
    private var mParentView: FrameLayout? = null

    init {

        val window = window
        if (window != null) {
            // The alt-IME flag is set at construction and cleared in show() after super.show(),
            // together with FLAG_NOT_FOCUSABLE, so the shown window can take focus and work with
            // the soft keyboard.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }

        setContentView(R.layout.layout_web_view_dialog)

        setCanceledOnTouchOutside(false)

        // setContentView must run first, so that the findViewById calls in initSettings and below
        // find the WebView.
        initErrorView()
        initSettings()

        mWebViewClient = myWebViewClient
        val webView = findViewById<WebView>(R.id.web_payment_wall)
        webView.webViewClient = mWebViewClient
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Looked up on each progress callback; the safe call skips the update if no
                // progressBar is found.
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.progress = newProgress

            }
        }

        // The toolbar's navigation button either steps back through the recorded history or
        // dismisses the dialog.
        findViewById<Toolbar>(R.id.toolbar_dialog).setNavigationOnClickListener { pageGoBack() }

        // The error view is added to and removed from this FrameLayout, the WebView's direct
        // parent; the cast throws if the layout gives the WebView a parent of another type.
        mParentView = findViewById<WebView>(R.id.web_payment_wall).parent as FrameLayout
    }

    private fun initErrorView() {
        if (mErrorView == null) {
            // Inflated once, with no parent; it is attached only when showErrorView runs.
            mErrorView = View.inflate(context, R.layout.layout_web_view_load_error, null)
        }
    }

    private fun initSettings() {
        val webView = findViewById<WebView>(R.id.web_payment_wall)
        val webSettings = webView.settings
        if (webSettings != null) {
            webSettings.javaScriptEnabled = true
        }
        if (webSettings != null) {
            webSettings.domStorageEnabled = true
        }
        if (webSettings != null) {
            webSettings.useWideViewPort = true
        }
        if (webSettings != null) {
            webSettings.loadWithOverviewMode = true
        }
        if (webSettings != null) {
            webSettings.builtInZoomControls = true
        }
        if (webSettings != null) {
            webSettings.displayZoomControls = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With MIXED_CONTENT_NEVER_ALLOW, a page loaded over HTTPS may not load HTTP
            // subresources.
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        if (webSettings != null) {
            // LOAD_NO_CACHE sends every load to the network rather than to the HTTP cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        if (webSettings != null) {
            webSettings.domStorageEnabled = true
        }
        if (webSettings != null) {
            webSettings.databaseEnabled = true
        }
        // The app cache path is the cache subfolder of FileManager.downloadDir for this context.
        val cacheDirPath = FileManager.downloadDir(context).path + "/cache"
        Log.d("CWSDK", "cacheDirPath=" + cacheDirPath)
        if (webSettings != null) {
            webSettings.setAppCachePath(cacheDirPath)
        }
        if (webSettings != null) {
            webSettings.setAppCacheEnabled(true)
        }
    }

    private val myWebViewClient: MyWebViewClient
        get() = MyWebViewClient()

    fun loadUrl(url: String): WebViewDialog {
        if (url.startsWith("http://") || url.startsWith("https://")) {

            val webView = findViewById<WebView>(R.id.web_payment_wall)
            webView?.loadUrl(url)
        } else {
            Log.e("CWSDK", "url error, url=$url")
        }
        return this
    }

    fun setTitleText(title: String?): WebViewDialog {
        val titleText = findViewById<TextView>(R.id.text_title)
        // A null title falls back to "Pay".
        titleText.text = title ?: "Pay"
        return this
    }

    /**
     * Returns true when it loads a previous page and false when it dismisses the dialog instead.
     * Example: with stack [A, B] and B showing, popLastPageUrl removes both entries and returns A.
     * A is loaded, and onPageStarted records it again, leaving [A]. With a single entry, the pop
     * returns null and the dialog closes.
     */
    private fun pageGoBack(): Boolean {
        val lastPageUrl = mWebViewClient.popLastPageUrl()
        if (!TextUtils.isEmpty(lastPageUrl) && lastPageUrl != null && lastPageUrl.startsWith("http")) {
            val webView = findViewById<WebView>(R.id.web_payment_wall)
            webView?.loadUrl(lastPageUrl)
            return true
        }
        dismiss()
        return false
    }

    override fun show() {
        super.show()
        val window = window
        if (window != null) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        if (window != null) {
            // The keyboard starts hidden, and ADJUST_RESIZE resizes the window content when the
            // keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        ViewHelper.hideBottomUIMenu(window)
    }


    inner class MyWebViewClient : WebViewClient() {
        /**
         * Page history; the top is the page currently showing or loading.
         */
        private val mUrls: Stack<String> = Stack<String>()

        /**
         * True from a page start until that page finishes. It starts true, but the first start
         * pops nothing because the stack is still empty.
         */
        private var mIsLoading = true

        /**
         * The URL popped when a new page starts before the previous one finished; recordUrl pushes
         * it back only when the new URL itself is not recorded.
         */
        private var mUrlBeforeRedirect: String? = null

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val progressBar = this@WebViewDialog.findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.VISIBLE

            // A page starting while the previous one is still loading is treated as a redirect
            if (mIsLoading) {
                // Example: A starts, then B starts before A finishes. A moves to
                // mUrlBeforeRedirect and B is pushed, so the stack holds only B.
                if (mUrls.size > 0) {
                    mUrlBeforeRedirect = mUrls.pop()
                }
            }
            recordUrl(url)
            mIsLoading = true
            // Each page start clears any error view left by a previous failed load.
            mParentView?.removeView(mErrorView)
        }

        override fun onPageFinished(view: WebView, url: String) {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.GONE
            if (mIsLoading) {
                mIsLoading = false
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("CWSDK", "request error, url=" + request?.url)
            }

            // isForMainFrame != false is true for a null request or a main-frame request, so a
            // failed subresource leaves the page showing.
            if (request?.isForMainFrame != false) {
                showErrorView()
            }
        }

        /**
         * Returning false lets the WebView load every navigation itself, so each one passes
         * through onPageStarted and is recorded.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            return false
        }

        private fun recordUrl(url: String?) {
            // A URL is pushed only if it is non-empty, starts with http and differs from the
            // current top, so reloading the same page adds no duplicate.
            if (!TextUtils.isEmpty(url) && url != null && url.startsWith("http") && url != lastPageUrl) {
                mUrls.push(url)
            } else {
                if (!TextUtils.isEmpty(mUrlBeforeRedirect)) {
                    mUrls.push(mUrlBeforeRedirect!!)
                    mUrlBeforeRedirect = null
                }
            }
        }

        /**
         * The top of the stack without removing it, or an empty string when the stack is empty.
         */
        private val lastPageUrl: String
            get() {
                var lastPageUrl = ""
                if (mUrls.size > 0) {
                    lastPageUrl = mUrls.peek()
                }
                return lastPageUrl
            }

        fun popLastPageUrl(): String? {
            // Needs at least two entries: the first pop discards the current page, and the second
            // returns the page before it.
            return if (mUrls.size >= 2) {
                mUrls.pop()
                mUrls.pop()
            } else {
                null
            }
        }

    }

    private fun showErrorView() {
        // Calling removeView before addView keeps repeated errors from adding the same view twice,
        // which addView rejects while the view already has a parent.
        mParentView?.apply {
            removeView(mErrorView)
            addView(mErrorView)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Unlike TipsDialog, this dialog reapplies hideBottomUIMenu only when it gains focus.
        if (hasFocus) {
            ViewHelper.hideBottomUIMenu(window)
        }
    }
}
