/*
 * Callback contract by which ad display reports whether a reward should be granted.
 */
package com.cw.sdk.view.ad

public interface IAdCallback {
    /**
     * 广告播放完毕，应该发放奖励
     */
    fun success()

    /**
     * 广告播放时出现错误，未成功播放/播放中断等
     */
    fun failed();
}
