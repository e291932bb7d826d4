package com.cw.sdk.user

fun interface LogoutCb {
    fun logout()
}
