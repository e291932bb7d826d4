package com.cw.sdk.user

import com.cw.sdk.ui.LogError
import com.cw.sdk.ui.LoginResult

interface LogCb {
    fun success(result: LoginResult, isFirst: Boolean)

    fun failed(error: LogError)
}
