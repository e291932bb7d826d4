/*
 * Gson maps a JSON object's data and state keys onto this class.
 */
package com.cw.sdk.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so absent JSON keys leave them null.
 */
data class PayPageData(
    @SerializedName("data")
    var data: String?,
    @SerializedName("state")
    var state: Int?
)
