/*
 * Shows a centered, non-cancelable message dialog with up to three buttons whose texts, visibility
 * and click callbacks come from a fluent Builder. The Builder only collects values. build() passes
 * the Builder into the constructor, whose init block copies its values into the inflated views.
 * onClick later reads the callbacks back from that same Builder. The setters on the dialog change
 * the texts and the dismiss flag after construction.
 */
package com.cw.sdk.view

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.cw.sdk.R
import com.cw.sdk.util.ViewHelper

/**
 * The builder stays referenced for the dialog's lifetime and onClick reads its callbacks on every
 * tap, so callbacks set on the same Builder after build() still take effect.
 */
class TipsDialog(context: Context, val builder: Builder) : Dialog(context, R.style.CustomDialog), View.OnClickListener {
    private val messageView: TextView
    private val navBtn: AppCompatButton
    private val posBtn: AppCompatButton
    private val thirdBtn: AppCompatButton
    /**
     * Starts true, but the init block at the end of the class runs after this initializer and
     * overwrites it with builder.dismissOnTapPos.
     */
    private var dismissOnTapPos = true

    fun setPosButtonText(text: String?) {
        posBtn.text = text
    }

    fun setNavButtonText(text: String?) {
        navBtn.text = text
    }

    fun setMessage(message: String?) {
        messageView.text = message
    }

    /**
     * onClick checks this flag for all three buttons, not only the positive one.
     */
    fun setDismissOnTapPos(dismissOnTapPos: Boolean) {
        this.dismissOnTapPos = dismissOnTapPos
    }

    class Builder(val context: Context) {
        var message = ""
            private set
        /**
         * navLabel and posLabel have no initializer here; the Builder's init block fills them from
         * the cw_dialog_confirm and cw_dialog_cancel strings, so callers who never set them still
         * get text.
         */
        var navLabel: String
            private set
        var posLabel: String
            private set
        var thirdLabel = ""
            private set
        var showNavBtn = true
            private set
        var showPosBtn = true
            private set
        var showThirdBtn = false
            private set
        var posClick: ((View) -> Unit)? = null
            private set
        var navClick: ((View) -> Unit)? = null
            private set
        var thirdClick: ((View) -> Unit)? = null
            private set
        var dismissOnTapPos = true
            private set

        fun setDismissOnTapPos(dismissOnTapPos: Boolean): Builder {
            this.dismissOnTapPos = dismissOnTapPos
            return this
        }

        fun setShowNavBtn(showNavBtn: Boolean): Builder {
            this.showNavBtn = showNavBtn
            return this
        }

        fun setShowPosBtn(showPosBtn: Boolean): Builder {
            this.showPosBtn = showPosBtn
            return this
        }

        fun setShowThirdBtn(showThirdBtn: Boolean): Builder {
            this.showThirdBtn = showThirdBtn
            return this
        }

        fun setThirdLabel(thirdLabel: String): Builder {
            this.thirdLabel = thirdLabel
            return this
        }

        fun setPosLabel(posLabel: String): Builder {
            this.posLabel = posLabel
            return this
        }

        fun setNavLabel(navLabel: String): Builder {
            this.navLabel = navLabel
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setPosClick(posClick: (View) -> Unit): Builder {
            this.posClick = posClick
            return this
        }

        fun setNavClick(navClick: (View) -> Unit): Builder {
            this.navClick = navClick
            return this
        }

        fun setThirdClick(thirdClick: (View) -> Unit): Builder {
            this.thirdClick = thirdClick
            return this
        }

        fun build(): TipsDialog {
            return TipsDialog(context, this)
        }

        /**
         * Same as build() followed by show(); the returned dialog is already visible, so its
         * setters change a showing dialog.
         */
        fun show(): TipsDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }

        init {
            posLabel = context.getString(R.string.cw_dialog_confirm)
            navLabel = context.getString(R.string.cw_dialog_cancel)
        }
    }

    /**
     * The order differs per button: nav and third run the callback first and then close, while pos
     * closes first and then runs its callback. nav closes through cancel(), which also fires any
     * cancel listener, whereas pos and third use dismiss().
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_nav -> {
                builder.navClick?.invoke(v)
                if (dismissOnTapPos) {
                    cancel()
                }
            }
            R.id.btn_pos -> {
                if (dismissOnTapPos) {
                    dismiss()
                }
                builder.posClick?.invoke(v)
            }
            R.id.btn_third -> {
                builder.thirdClick?.invoke(v)
                if (dismissOnTapPos) {
                    dismiss()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Sizes the window from the display size before super.show(), so the attributes apply when the
     * window appears. Example: a portrait 1080x1920 display gives 864x1152, and a landscape
     * 1920x1080 display gives 998x669, since toInt() truncates 998.4 and 669.6.
     */
    override fun show() {
        val window = window
        if (window != null) {
            val wl = window.attributes
            window.setGravity(Gravity.CENTER)

            //设置弹出框的大小
            //屏幕的大小
            val wm = context
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay
            val p = Point()
            d.getSize(p)
            val width = p.x
            val height = p.y
            val dialogWidth: Int
            val dialogHeight: Int
            //判断横竖屏
            val orientation = context.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                dialogWidth = (width * 0.8).toInt()
                dialogHeight = (height * 0.6).toInt()
            } else {
                //横屏
                dialogWidth = (width * 0.52).toInt()
                dialogHeight = (height * 0.62).toInt()
            }
            wl.width = dialogWidth
            wl.height = dialogHeight

            window.attributes = wl
        }
        super.show()
        // Runs after super.show() so it acts on the window once it is shown; onWindowFocusChanged
        // repeats it on every focus change, gained or lost.
        ViewHelper.hideBottomUIMenu(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ViewHelper.hideBottomUIMenu(window)
    }

    init {
        // With a non-null root and no attach flag, inflate attaches view_tips to the new
        // RelativeLayout and returns that RelativeLayout, so view is the wrapper and the
        // findViewById calls search inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_tips, RelativeLayout(context))
        messageView = view.findViewById(R.id.message)
        navBtn = view.findViewById(R.id.btn_nav)
        posBtn = view.findViewById(R.id.btn_pos)
        thirdBtn = view.findViewById(R.id.btn_third)
        // All three buttons share this dialog as their listener; onClick tells them apart by id.
        navBtn.setOnClickListener(this)
        posBtn.setOnClickListener(this)
        thirdBtn.setOnClickListener(this)
        messageView.text = builder.message
        navBtn.text = builder.navLabel
        posBtn.text = builder.posLabel
        thirdBtn.text = builder.thirdLabel
        // Hidden buttons use GONE, so they take no space in the layout; the third button stays
        // hidden unless showThirdBtn was set to true.
        if (!builder.showNavBtn) {
            navBtn.visibility = View.GONE
        }
        if (!builder.showPosBtn) {
            posBtn.visibility = View.GONE
        }
        if (!builder.showThirdBtn) {
            thirdBtn.visibility = View.GONE
        }
        setContentView(view)
        // With both calls, the back key and taps outside do nothing, so only the buttons (when
        // dismissOnTapPos is true) or code can close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        dismissOnTapPos = builder.dismissOnTapPos
    }
}
