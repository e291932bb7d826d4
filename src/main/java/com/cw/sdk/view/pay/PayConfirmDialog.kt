/*
 * Shows a purchase confirmation with the converted amount and the currency code, and requires an
 * accept checkbox before the buy button reports to a BuyNowListener. The constructor sets the
 * layout and only then calls initView and initListener, so every view exists before it is looked
 * up. The listener is supplied later through setOnBuyNowListener and is read only at click time.
 * Three text links each open an AgreementContentWebViewDialog on a fixed policy URL.
 */
package com.cw.sdk.view.pay

import android.content.Context
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.cw.sdk.R
import com.cw.sdk.WPara
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog
import java.util.Locale

class PayConfirmDialog :Dialog {

    /**
     * Stays null until setOnBuyNowListener is called; a buy click with no listener does nothing.
     */
    private var listener:BuyNowListener?=null

    private val termsServiceUrl="https://www.game-portal.example/a/Terms"
    private val privacyPolicyUrl="https://www.game-portal.example/a/Privacy"
    private val refundPolicyUrl="https://www.game-portal.example/a/Terms/#rfd"

    interface BuyNowListener {
        fun onBuyNow()
    }

    val params: WPara
    /**
     * Multiplier applied to params.price to get the displayed amount.
     */
    private val currencyRate: Double

    constructor(context: Context, params:WPara,currencyRate:Double) : super(context, R.style.DialogStyle) {
        this.params=params
        this.currencyRate=currencyRate
        // Sets FLAG_ALT_FOCUSABLE_IM before content is attached, which changes how the window
        // interacts with the input method.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        setContentView(R.layout.layout_pay_confirm)
        setCanceledOnTouchOutside(false)
        initView()
        initListener()
    }


    private fun initView(){
        findViewById<TextView>(R.id.text_pay_confirm_title).text=""
        // Formats price times rate with two decimals and Locale.US, so the separator is always a
        // dot; for example, price 4.99 and rate 1300.0 give "6487.00".
        findViewById<TextView>(R.id.text_pay_confirm_amount).text= String.format(Locale.US, "%.2f", params.price*currencyRate)
        findViewById<TextView>(R.id.text_pay_confirm_unit).text=params.currencyCode
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.image_pay_cancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        findViewById<Button>(R.id.btn_pay_confirm_buy).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The checkbox is read at click time, and the dialog stays open after onBuyNow, so
                // closing it is left to the listener or the cancel icon.
                if (findViewById<CheckBox>(R.id.check_pay_confirm_accept).isChecked)
                {
                    if (listener!=null)
                    {
                        listener?.onBuyNow()
                    }
                }
                else
                {
                    Toast.makeText(context,"Please accept protocol",Toast.LENGTH_SHORT).show()
                }
            }
        })

        findViewById<TextView>(R.id.text_pay_confirm_terms_service).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                AgreementContentWebViewDialog(context,termsServiceUrl).show()
            }
        })

        // This link opens privacyPolicyUrl, and the next one opens refundPolicyUrl.
        findViewById<TextView>(R.id.text_pay_confirm_ds).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                AgreementContentWebViewDialog(context,privacyPolicyUrl).show()
            }
        })

        findViewById<TextView>(R.id.text_pay_confirm_pp).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                AgreementContentWebViewDialog(context,refundPolicyUrl).show()
            }
        })

    }

    fun setOnBuyNowListener(listener:BuyNowListener){
        this.listener=listener
    }


}
