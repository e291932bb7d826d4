/*
 * Defines the download contract: get returns a SimpleUpdate bound to an optional listener, and
 * callers start with download, then cancel or recycle. The listener hears start, progress,
 * completion or failure.
 */
package com.cw.sdk.update.http

import com.cw.sdk.update.net.Code

abstract class BaseUpdate {

    companion object {
        /**
         * Each call builds a new instance; nothing is cached.
         */
        fun get(onUpdateListener: OnUpdateListener?): BaseUpdate {
            return SimpleUpdate(onUpdateListener)
        }
    }

    abstract fun download(url: String, savePath: String, fileName: String)

    abstract fun cancel()

    abstract fun recycle()

    interface OnUpdateListener {

        fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long)

        fun onUpdating(url: String, savePath: String, fileName: String, downloadLength: Long, fileLength: Long, progress: Int)

        fun onUpdateComplete(url: String, savePath: String, fileName: String)

        fun onUpdateFail(url: String, code: Code, error: String)

    }
}
