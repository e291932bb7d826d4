/*
 * Returns a new GoogleLoginContext for type 6 on every call; any other type gives null.
 */
package com.cw.sdk.user;

import com.cw.sdk.user.impl.GoogleLoginContext;

/**
 * 按登录类型取登录方式（每次调用一个新实例，回调注册在当前的登录界面上）
 */
public class LoginCreator {

    public static LoginContext getContextInstance(int type) {
        return type == 6 ? new GoogleLoginContext() : null;
    }
}
