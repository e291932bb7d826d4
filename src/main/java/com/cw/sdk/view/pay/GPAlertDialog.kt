/*
 * Builds a one-button alert dialog through the newDialog factory. It inflates a layout, fills in
 * the title, message and button label, and attaches the caller's click listener to that button.
 * Both constructors are private, so newDialog is the only way to get an instance.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.cw.sdk.R

class GPAlertDialog : Dialog {

    private constructor(context: Context) : super(context)

    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    companion object {
        fun newDialog(context: Context, title: String, content: String, btnText: String,
            listener: View.OnClickListener): GPAlertDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.cw_gp_alert_dialog,null)
            val dialog = GPAlertDialog(context, R.style.theme_dialog)
            dialog.setContentView(view)
            dialog.findViewById<TextView>(R.id.tv_title).text = title
            dialog.findViewById<TextView>(R.id.tv_message).text = content
            dialog.findViewById<TextView>(R.id.btn_positive).text = btnText
            // Clicking the button does not dismiss the dialog by itself; the passed listener
            // decides what happens.
            dialog.findViewById<TextView>(R.id.btn_positive).setOnClickListener(listener)
            return dialog
        }
    }
}
