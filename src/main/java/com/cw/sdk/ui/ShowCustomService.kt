/*
 * A Runnable that calls show() on the CWCustomService singleton.
 */
package com.cw.sdk.ui

import com.cw.sdk.plugin.CWCustomService

object ShowCustomService : Runnable {
    override fun run() {
        CWCustomService.getInstance().show()
    }
}
