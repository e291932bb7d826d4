package com.cw.sdk.pay.bean

import com.google.gson.annotations.SerializedName

/**
 * 支付类型相关信息
 */
data class PayWayInfo(
  @SerializedName("PayPayPalIcon")
  var payPayPalIcon: String?,
  @SerializedName("PayAdyenIcon")
  var payAdyenIcon: String?,
  @SerializedName("PayApkIcon")
  var payApkIcon: String?,
  @SerializedName("productId")
  var productId: String?,
  @SerializedName("level")
  var level: String?,
  @SerializedName("show")
  var show: Boolean?,
  @SerializedName("payWay")
  var payWay: String?,
  @SerializedName("payClassName")
  var payClassName: String?,
  @SerializedName("list")
  var list: List<PayWayItem>?,
  @SerializedName("apkUrl")
  var apkUrl: String?,
  @SerializedName("newPay")
  var newPay: String?,
  @SerializedName("PayMolIcon")
  var payMolIcon: String?,
  @SerializedName("packageName")
  var packageName: String?,
  @SerializedName("PayGoogleIcon")
  var payGoogleIcon: String?,
  @SerializedName("PayMyCardIcon")
  var payMyCardIcon: String?,
  @SerializedName("payMessage")
  var payMessage: String?,
  @SerializedName("PayStripeIcon")
  var payStripeIcon: String?
)
