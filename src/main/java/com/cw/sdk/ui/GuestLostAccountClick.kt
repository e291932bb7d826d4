/*
 * Shows a lost-guest-account tips dialog whose positive button runs GuestRelogCallback, which
 * alters the saved device ID and repeats guest login.
 */
package com.cw.sdk.ui

import android.view.View

import com.cw.sdk.R
import com.cw.sdk.view.TipsDialog

/***
 * 游客丢失账号
 ***/
class GuestLostAccountClick(val activity: GameLoginActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        TipsDialog.Builder(activity).setMessage(activity.getString(R.string.cw_dialog_guest_lost_account_information)).setPosClick(GuestRelogCallback(this)).show()
    }
}
