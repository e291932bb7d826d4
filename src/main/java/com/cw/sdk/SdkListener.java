package com.cw.sdk;

import com.cw.sdk.verify.UToken;

/**
 * Callbacks from the SDK to the game. Both onSwitchAccount overloads must be implemented.
 */
public interface SdkListener {
    /**
     * SDK结果回调
     * @param result 状态码
     * @param msg 消息
     */
    void onResult(int result, String msg);

    /**
     * SDK登陆回调
     * @param loginResult 登陆结果
     */
    void onLoginResult(String loginResult);

    /**
     * 帐号切换回调
     */
    void onSwitchAccount();

    /**
     * 账号退出回调
     */
    void onLogout();

    void onPayResult(WPsult wPsult);

    void onAuthResult(UToken uToken);

    /**
     * 角色数据上传回调
     * @param extInfo 角色数据
     */
    void onUpdateRole(RExt extInfo);


    /**
     * 邀请回调
     */
    void onInvite();

    /**
     * 添加购物车回调
     */
    void onAddedToCart(WPara para);

    /**
     * This overload carries the new account, unlike the no-argument onSwitchAccount().
     */
    void onSwitchAccount(String account);
}
