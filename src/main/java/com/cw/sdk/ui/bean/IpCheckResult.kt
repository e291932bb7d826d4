/*
 * IP check result fields; all are nullable, so missing JSON keys stay null.
 */
package com.cw.sdk.ui.bean

import com.google.gson.annotations.SerializedName

data class IpCheckResult(@SerializedName("pkgUrl") var pkgUrl: String?, @SerializedName("imgList") var imgList: List<String?>?, @SerializedName("isEnterGame") var isEnterGame: Boolean?)
