/*
 * Holds one notice's image URL and the nullable URL its tap opens.
 */
package com.cw.sdk.view.notice

data class Notice(var imgUrl: String?, var forwardUrl: String?)
