/*
 * Receives an activity result, in which data may be null.
 */
package com.cw.sdk.user

import android.content.Intent

interface LoginActivityCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
