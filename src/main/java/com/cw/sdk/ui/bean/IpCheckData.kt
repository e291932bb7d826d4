/*
 * Gson shape of an IP check reply: a state plus an optional result.
 */
package com.cw.sdk.ui.bean

import com.google.gson.annotations.SerializedName

data class IpCheckData(@SerializedName("data") var data: IpCheckResult?, @SerializedName("state") var state: Int?)
