/*
 * Gson-mapped update response made of an integer state and optional version data.
 */
package com.cw.sdk.http

import com.google.gson.annotations.SerializedName

data class UpdateData(@SerializedName("state") val state: Int, @SerializedName("data") val data: VersionData?)
