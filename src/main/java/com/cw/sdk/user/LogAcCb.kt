package com.cw.sdk.user

import android.content.Intent

interface LogAcCb {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
