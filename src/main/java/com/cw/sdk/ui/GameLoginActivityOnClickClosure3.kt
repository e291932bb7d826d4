package com.cw.sdk.ui

import com.cw.sdk.plugin.CWCustomService

object GameLoginActivityOnClickClosure3 : Runnable {
    override fun run() {
        CWCustomService.getInstance().show()
    }
}
