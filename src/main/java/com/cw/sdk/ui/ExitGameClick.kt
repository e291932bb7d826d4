/*
 * Ends the app on click by killing its own process, then calling exitProcess with status 0.
 */
package com.cw.sdk.ui

import android.os.Process
import android.view.View

import kotlin.system.exitProcess

object ExitGameClick : (View) -> Unit {
    override fun invoke(it: View) {
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
