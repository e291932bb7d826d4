/*
 * One login method: its type number, name and background values, plus login and logout that report
 * through callbacks. login takes extra arguments as varargs.
 */
package com.cw.sdk.user

import android.app.Activity

/**
 * 一种登录方式
 */
interface LoginContext {
    val name: String
    val loginType: Int
    val normalBgRes: Int
    val selectBgRes: Int
    val pressBgRes: Int
    val loginBg: Int
    val loginBgPress: Int

    fun login(callback: LoginCallback, activity: Activity, vararg obj: Any)

    fun logout(cb: LogoutCallback)
}
