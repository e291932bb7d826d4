/*
 * Serializable bean holding one login's outcome: channel type, open name, nickname, open ID and
 * token from the constructors, plus application ID and version set afterwards. toString renders
 * the whole object as JSON through Gson, so it can be logged or passed on as text.
 */
package com.cw.sdk.ui;

import com.google.gson.Gson;

import java.io.Serializable;

public class LoginResult implements Serializable{
	/**
	 * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int loginType;   //登录渠道类型
	private String openName;  
	private String userNick;  //用户昵称
	private String openID;    
	private String access_token;  //token
	private String applicationID;
	private String version;
	/**
	 * Leaves access_token, applicationID and version null until their setters are called.
	 */
	public LoginResult(int loginType, String openName, String userNick, String openID) {
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
	}
	/**
	 * Same as the four-argument form but also stores the token; applicationID and version still
	 * start null.
	 */
	public LoginResult(int loginType, String openName, String userNick,
			String openID, String access_token) {
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
		this.access_token = access_token;
	}
	

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApplicationID() {
		return applicationID;
	}
	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getOpenName() {
		return openName;
	}
	public void setOpenName(String openName) {
		this.openName = openName;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public String getOpenID() {
		return openID;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	@Override
	public String toString() {
		// Gson names JSON keys after the fields (loginType, access_token, ...) and skips static
		// fields, so serialVersionUID is not written.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	/**
	 * Static accessor that returns the class's serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
