package com.cw.sdk.update.http

typealias HttpCode = com.cw.sdk.update.net.Code
