/*
 * Lets the user pick a payment method from a dialog and passes the order on to the matching
 * payment handler. Callers fill the dialog with setPayList and setPayParams before calling show.
 * Both the dialog's item click and show lead into pay(). pay() writes the item's productId into
 * the shared WPara and picks a handler by the item id. Ids 51 to 59 post the order to a URL taken
 * from the SDK params, then open the returned page in a WebViewDialog.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cw.sdk.R
import com.cw.sdk.WPara
import com.cw.sdk.WSdk
import com.cw.sdk.http.HttpCallback
import com.cw.sdk.http.HttpManager
import com.cw.sdk.log.Log
import com.cw.sdk.pay.AdyenSdk
import com.cw.sdk.pay.GooglePaySdk
import com.cw.sdk.pay.PluginPaySdk
import com.cw.sdk.pay.PayPalSdk
import com.cw.sdk.pay.bean.PayWayItem
import com.cw.sdk.pay.bean.PayPageData
import com.cw.sdk.view.WebViewDialog
import com.google.gson.Gson

class PayListDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    private lateinit var mPayListAdapter: PayListAdapter
    /**
     * Null is allowed here; every size check treats a null list as zero entries.
     */
    private var mPayList: List<PayWayItem>? = ArrayList()
    /**
     * Only the reference is stored, so pay() overwrites productId on the caller's own WPara
     * object.
     */
    private var mPayParams: WPara? = null
    /**
     * Created lazily for the ids 51–59 flow and set back to null when that web dialog is
     * dismissed, so the next such payment builds a fresh one.
     */
    var mWebViewDialog: WebViewDialog? = null

    init {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        setContentView(R.layout.layout_pay_list)
        setCanceledOnTouchOutside(false)
        // The adapter starts with the initial empty list; real entries arrive later through
        // update() in setPayList.
        mPayListAdapter = PayListAdapter(context, mPayList)
        initView()
        initListener()
    }

    private fun initView() {
        findViewById<TextView>(R.id.text_pay_list_title).text = context.getString(R.string.cw_pay_list_dialog_title)
        findViewById<RecyclerView>(R.id.recycler_pay_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_pay_list).adapter = mPayListAdapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.image_pay_cancel).setOnClickListener {
            dismiss()
        }
        mPayListAdapter.setOnItemClickListener(object : PayListAdapter.ItemClickListener {
            override fun onItemClick(view: View, index: Int) {
                // Guards the index against a list that shrank or is null; for example, a null list
                // gives size 0, so any tap only logs an error.
                if ((mPayList?.size ?: 0) > index) {
                    val item = mPayList!![index]
                    Log.d("CWSDK", "点击了支付方式：$item")
                    // With no params set, nothing is paid and the list stays open.
                    if (mPayParams == null) {
                        Log.e("CWSDK", "payParams 为空，请检查数据！")
                        return
                    }
                    pay(item)
                    dismiss()
                } else {
                    Log.e("CWSDK", "支付列表为空！")
                }
            }

        })
    }

    fun pay(payWay: PayWayItem) {
        mPayParams?.productId = payWay.productId
        when (payWay.id) {
            "1" -> GooglePaySdk.getInstance().startPay(mPayParams)
            "8" -> PluginPaySdk.getInstance().pay(mPayParams)
            "9" -> AdyenSdk.getInstance().pay(mPayParams)
            "5" -> PayPalSdk.getInstance().pay(mPayParams)
            "51", "52", "53", "54", "55", "56", "57", "58", "59" -> {
                // Closes the list before the request starts, so only the web dialog appears
                // afterwards.
                dismiss()
                Log.d("CWSDK", "跳转PaymentWall支付对话框")
                val params: MutableMap<String, String> = HashMap()
                params["orderID"] = mPayParams?.orderID.toString()
                params["psCode"] = payWay.shortCode.toString()
                HttpManager.getInstance().doPost(
                    WSdk.getInstance().sdkParams.getString("paymentwall_payment_url"), params,
                    object : HttpCallback() {
                        override fun onResponse(resJson: String) {
                            Log.d("CWSDK", resJson)
                            val pageData: PayPageData? = Gson().fromJson(resJson, PayPageData::class.java)
                            // Building and showing the dialog goes through runOnUiThread of the
                            // SDK context, whichever thread delivers the response.
                            WSdk.getInstance().context.runOnUiThread {
                                dismiss()
                                if (mWebViewDialog == null) {
                                    mWebViewDialog = WebViewDialog(context)
                                    // Closing the web page also dismisses this dialog and drops
                                    // the reference.
                                    mWebViewDialog?.setOnDismissListener {
                                        dismiss()
                                        mWebViewDialog = null
                                    }
                                }
                                // If parsing yields null or its data is null, an empty string is
                                // passed as the URL; the page title is the chosen method's name.
                                mWebViewDialog?.loadUrl(pageData?.data ?: "")?.setTitleText(payWay.name)?.show()
                            }
                        }

                        override fun onError(msg: String) {
                            // A failed request reports result 11 with "error" on the main thread;
                            // the list was already dismissed.
                            WSdk.getInstance().runOnMainThread { WSdk.getInstance().onResult(11, "error") }
                        }

                        override fun loadedFinish() {
                        }

                        override fun showLoading() {
                        }
                    })
            }

            else -> Log.e("CWSDK", "支付方式未知， id=${payWay.id}")
        }
    }

    fun setPayList(payList: List<PayWayItem>?): PayListDialog {
        Log.d("CWSDK", "payList:${Gson().toJson(payList)}")
        this.mPayList = payList
        // A null list shows an empty adapter, while mPayList itself stays null.
        mPayListAdapter.update(payList.orEmpty())
        return this
    }

    /**
     * 需要支付时设置
     */
    fun setPayParams(wPara: WPara): PayListDialog {
        this.mPayParams = wPara
        return this
    }

    override fun show() {
        // Two or more entries show the list; exactly one is paid at once without showing anything;
        // none or null reports result 11. onAddedToCart runs in all three cases.
        if ((mPayList?.size ?: 0) > 1) {
            super.show()
        } else if (!mPayList.isNullOrEmpty()) {
            pay(mPayList!![0])
        } else {
            WSdk.getInstance().onResult(11, "error")
        }
        WSdk.getInstance().onAddedToCart(mPayParams)
    }
}
