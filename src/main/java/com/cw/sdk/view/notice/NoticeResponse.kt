/*
 * Pairs a state string with a nullable list of notices.
 */
package com.cw.sdk.view.notice

data class NoticeResponse(var state: String?, var data: MutableList<com.cw.sdk.view.notice.Notice>?)
