/*
 * Shows a list of notices as pages of a ViewPager in a dialog that ignores taps outside it, with
 * one button that moves to the next page or closes the dialog on the last page. onCreate inflates
 * the layout and calls initView, which sets the adapter and mTotalItem, before initListener. Both
 * listeners compare positions against mTotalItem, so it must be set first. As pages are selected,
 * the button label switches between the next and close strings. The bottom system UI is hidden
 * again on show and each time the window regains focus.
 */
package com.cw.sdk.view.notice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cw.sdk.R
import com.cw.sdk.log.Log
import com.cw.sdk.util.ViewHelper

class NoticeDialog(context: Context, private val noticeList: List<Notice>) :
    Dialog(context, R.style.DialogStyle) {
    /**
     * Kept in step with the pager by the button click, which reads currentItem, and by
     * onPageSelected.
     */
    private var mCurrentItemPosition: Int = 0
    /**
     * Stays 0 when the list is empty, because initView returns before setting it.
     */
    private var mTotalItem: Int = 0

    init {
        // Set in init, before the content view exists, to invert how the window takes input-method
        // focus.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_notice_dialog)
        setCanceledOnTouchOutside(false)

        initView()
        initListener()
    }


    private fun initView() {
        // With no notices, the dialog is dismissed and the pager gets no adapter, but initListener
        // still runs afterwards.
        if (noticeList.isEmpty()) {
            this.dismiss()
            return
        }
        // With a single page, the first page is also the last, so the button starts as close
        // instead of waiting for a page selection.
        if (noticeList.size == 1) {
            val textNext: TextView = findViewById(R.id.text_next)
            textNext.text = context.getString(R.string.notice_dialog_close)
        }
        mTotalItem = noticeList.size
        val pager: ViewPager = findViewById(R.id.pager_notice)
        pager.adapter = NoticePagerAdapter(context, noticeList)
    }

    private fun initListener() {
        //下一步
        findViewById<TextView>(R.id.text_next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // 下一步，如果处于最后一页则退出弹窗

                mCurrentItemPosition = findViewById<ViewPager>(R.id.pager_notice).currentItem
                // Skips the click if the pager reports a negative position.
                if (mCurrentItemPosition < 0) {
                    return
                }
                // With 3 notices, a click on page 1 moves to page 2 (2 < 3). A click on page 2
                // dismisses the dialog (3 is not < 3).
                if (mCurrentItemPosition + 1 < mTotalItem) {
                    if (mCurrentItemPosition + 1 == mTotalItem) {
                        val textNext: TextView = findViewById(R.id.text_next)
                        textNext.text = context.getString(R.string.notice_dialog_close)
                    }
                    val pager: ViewPager = findViewById(R.id.pager_notice)
                    pager.currentItem = mCurrentItemPosition + 1
                }else{
                    this@NoticeDialog.dismiss()
                }
            }

        })
        val pager: ViewPager = findViewById<ViewPager>(R.id.pager_notice)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            override fun onPageSelected(position: Int) {
                Log.d("CWSDK", "pageSelected_position=$position")
                mCurrentItemPosition = position
                // Relabels on every selection, including swipes. With 3 notices, position 2 gives
                // close and positions 0 or 1 give next.
                if (mCurrentItemPosition + 1 == mTotalItem) {
                    val textNext: TextView = findViewById(R.id.text_next)
                    textNext.text = context.getString(R.string.notice_dialog_close)
                } else {
                    val textNext: TextView = findViewById(R.id.text_next)
                    textNext.text = context.getString(R.string.notice_dialog_next)
                }
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun show() {
        super.show()
        // Called after super.show so that the window is already displayed.
        ViewHelper.hideBottomUIMenu(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ViewHelper.hideBottomUIMenu(window)
        }
    }

}
