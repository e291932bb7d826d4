/*
 * Opens a bind dialog for the guest login's openID; once binding succeeds, BindSuccessCallback
 * closes it and the tips dialog, then finishes the activity.
 */
package com.cw.sdk.ui

import android.view.View

import com.cw.sdk.R
import com.cw.sdk.view.BindDialogBeforeLogin
import com.cw.sdk.view.TipsDialog

import java.util.concurrent.atomic.AtomicReference

/*****
 * 绑定账号
 */
class BindGuestClick(val activity: GameLoginActivity, private val result: LoginResult, val dialog: AtomicReference<TipsDialog?>) : (View) -> Unit {
    override fun invoke(it: View) {
        // Shadows the dialog property; the success callback reaches that AtomicReference through
        // this handler.
        val dialog = BindDialogBeforeLogin(activity, activity.getString(R.string.cw_bind_msg), GameLoginActivity.loginType, -1, result.openID)
        dialog.onBindSuccess = BindSuccessCallback(this, dialog)
        dialog.show()
    }
}
