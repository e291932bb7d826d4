/*
 * Static helpers for the update flow: one picks the folder for downloaded files by API level, the
 * other turns a byte count into a short text with two decimals and a unit.
 */
package com.cw.sdk.update.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File
import java.math.BigDecimal

class FileManager {

    companion object{
        fun downloadDir(context: Context): File {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q on, the app's own external Downloads folder is used; a null
                // return, as when external storage is unavailable, becomes a NullPointerException.
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: throw NullPointerException()
            } else {
                // Below Q, the shared Download folder under the external storage root is used.
                return File("${Environment.getExternalStorageDirectory().absolutePath}/Download")
            }
        }

        /**
         * Each step divides by 1024 and stops at the first unit whose value is at least 1.
         * Example: 1536.0 gives 1.5 KB and 0.0015 MB, so the result is "1.50KB". Anything under
         * 1024 bytes returns "0K".
         */
        fun getFormatSize(size: Double): String {
            val kiloByte = size / 1024
            if (kiloByte < 1) {
                return "0K"
            }
            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }
            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }
            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            }
            return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }
    }
}
