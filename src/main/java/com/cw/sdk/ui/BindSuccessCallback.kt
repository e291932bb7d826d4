/*
 * Closes the bind dialog and any tips dialog held by the handler, then returns the bound login
 * result from the activity.
 */
package com.cw.sdk.ui

import com.cw.sdk.view.BindDialogBeforeLogin

class BindSuccessCallback(private val handler: BindGuestClick, private val bindDialog: BindDialogBeforeLogin) : (LoginResult) -> Unit {
    override fun invoke(loginResult: LoginResult) {
        bindDialog.dismiss()
        handler.dialog.get()?.dismiss()
        handler.activity.finishWithResult(loginResult)
    }
}
