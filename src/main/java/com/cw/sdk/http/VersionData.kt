/*
 * Gson-mapped description of an available app version, with a force flag, a package name, two URLs
 * and a list of Remark entries.
 */
package com.cw.sdk.http

import com.google.gson.annotations.SerializedName

data class VersionData(
    @SerializedName("apkPackageName") val apkPackageName: String?,
    @SerializedName("isForce") val isForce: Boolean?,
    @SerializedName("playUrl") val playUrl: String?,
    @SerializedName("remarkList") val remarkList: List<Remark>,
    @SerializedName("apkUrl") val apkUrl: String?
)
