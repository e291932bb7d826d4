/*
 * Download failure codes; mapIntValue turns any unmatched integer, such as 7, into UNKNOWN.
 */
package com.cw.sdk.update.net

/**
 * 下载失败码
 */
enum class Code(val value: Int) {
    NETWORK_NOT_CONNECTED(1),
    UNKNOWN(-1);

    companion object {
        fun mapIntValue(value: Int): Code = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
