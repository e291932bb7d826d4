/*
 * A fun interface, so Kotlin callers can pass a lambda as the logout callback.
 */
package com.cw.sdk.user

fun interface LogoutCallback {
    fun logout()
}
