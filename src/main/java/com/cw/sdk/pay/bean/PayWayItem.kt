package com.cw.sdk.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * 基础的支付类型
 */
data class PayWayItem(
    @SerializedName("productId")
    var productId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("shortCode")
  var shortCode: String?
)
