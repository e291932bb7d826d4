/*
 * A failed login's code, optional message and login type.
 */
package com.cw.sdk.ui

/**
 * 登录失败信息
 */
class LoginError(val errorCode: Int, val message: String?, val loginType: Int) {
    companion object {
        const val codeExp = 1
        const val userCancel = 2
    }
}
