/*
 * Read-only holder for a login verification answer. No constructor or setter assigns the fields,
 * so only code that writes private fields, such as reflection, fills them; otherwise ints read 0
 * and strings read null.
 */
package com.cw.sdk.verify;

/**
 * 登录验证结果（auth_url 的应答）
 */
public class UToken {
    private int state;
    private String msg;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }
}
