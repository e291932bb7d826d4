package com.cw.sdk.ui.bean

import com.google.gson.annotations.SerializedName

data class CkData(@SerializedName("data") var data: Data?, @SerializedName("state") var state: Int?)
