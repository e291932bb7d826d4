/*
 * Defines the download contract: callers get an implementation through get, start it with
 * download, and receive start, progress, completion or failure on the listener they passed in;
 * cancel and recycle stop it.
 */
package com.cw.sdk.update.net

abstract class AbstractUpdate{
    interface OnUpdateListener {
        fun onUpdateStart(url:String,savePath:String,fileName:String, fileLength:Long)
        fun onUpdating(url:String,savePath:String,fileName:String,downloadLength:Long, fileLength:Long, progress:Int)
        fun onUpdateComplete(url:String,savePath:String,fileName:String)
        fun onUpdateFail(url: String,code:Code, error:String?)
    }

    abstract fun download(url:String, savePath:String, fileName:String)

    abstract fun cancel()

    abstract fun recycle()

    companion object {
        fun get(mOnUpdateListener: OnUpdateListener?): AbstractUpdate = DefaultUpdate(mOnUpdateListener)
    }
}
