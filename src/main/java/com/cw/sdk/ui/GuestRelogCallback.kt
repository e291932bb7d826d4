package com.cw.sdk.ui

import android.text.TextUtils
import android.view.View

import com.cw.sdk.WSdk
import com.cw.sdk.utils.FileUtils

class GuestRelogCallback(private val handler: GuestLostAccountClick) : (View) -> Unit {
    override fun invoke(it: View) {
        // A stored ID longer than 32 characters carries a numeric suffix that is bumped on each reset
        var saved = FileUtils.read("device")
        if (TextUtils.isEmpty(saved)) {
            saved = WSdk.getInstance().getCWDeviceID()
        } else if (saved.length > 32) {
            // Example: prefix plus "4" becomes prefix plus "5"; a non-numeric suffix makes toInt
            // throw.
            val index = saved.substring(32).toInt().plus(1)
            saved = saved.substring(0, 32) + index
        } else {
            // A 32-character ID gets suffix "1", which later resets increment.
            saved += "1"
        }

        FileUtils.save(saved, "device")
        handler.activity.loginWithGuest()
    }
}
