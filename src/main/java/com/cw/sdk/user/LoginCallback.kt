/*
 * Outcome of one login attempt: success with the result and isFirst, or failure.
 */
package com.cw.sdk.user

import com.cw.sdk.ui.LoginError
import com.cw.sdk.ui.LoginResult

interface LoginCallback {
    fun success(result: LoginResult, isFirst: Boolean)

    fun failed(error: LoginError)
}
