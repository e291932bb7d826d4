/*
 * Gson-mapped remark entry holding a message and an image URL, both nullable.
 */
package com.cw.sdk.http

import com.google.gson.annotations.SerializedName

data class Remark(@SerializedName("msg") val msg: String?, @SerializedName("imgUrl") val imgUrl: String?)
