package com.cw.sdk;

/**
 * Role data the game uploads. Getters never return null: a missing roleID reads as "", other
 * missing strings read as the four-letter text "null", and missing integers read as -1.
 */
public class RExt {
    /**
     * 角色Id
     */
    private String roleID;
    /**
     * 角色名
     */
    private String roleName;
    /**
     * 角色等级
     */
    private Integer roleLevel;
    /**
     * cp角色所在渠道ID
     */
    private String cpChannelID;
    /**
     * 服务器ID
     */
    private String serverID;
    /**
     * 服务器名
     */
    private String serverName;
    /**
     * 角色帮派名，沒有可为空字符串（""）
     */
    private String society;
    /**
     * 角色战力
     */
    private Integer power;
    /**
     * vip等级，没有可不填
     */
    private Integer vip;

    /**
     * 角色扩展信息，用于CP上传游戏角色数据
     * @param roleID 角色Id
     * @param roleName 角色名
     * @param roleLevel 角色等级
     * @param cpChannelID 渠道Id
     * @param serverID 服务器ID
     * @param serverName 服务器名
     * @param society 角色帮派名，沒有可为空字符串（""）
     * @param power 角色战力
     * @param vip vip等级，没有可不填
     */
    public RExt(String roleID, String roleName, Integer roleLevel, String cpChannelID, String serverID, String serverName, String society, Integer power, Integer vip) {
        // Values are stored as given, nulls included; defaults are applied only when read.
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.cpChannelID = cpChannelID;
        this.serverID = serverID;
        this.serverName= serverName;
        this.society = society;
        this.power = power;
        this.vip = vip;
    }

    /**
     * 角色Id
     * @return 没有传入，默认值""
     */
    public String getRoleID() {
        // This is the only string field that falls back to "" rather than "null".
        return roleID == null ? "" : roleID;
    }

    /**
     * 角色Id
     * @param roleID 角色Id
     */
    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    /**
     * 角色名
     * @return 没有传入，默认值 "null"
     */
    public String getRoleName() {
        // The text "null" is returned, so checking for null or isEmpty() will not detect a missing
        // name.
        return roleName == null ? "null" : roleName;
    }

    /**
     * 角色名
     * @param roleName 角色名
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 角色等级
     * @return 没有传入，默认值-1
     */
    public Integer getRoleLevel() {
        // -1 marks "not set", so a level that really is -1 cannot be told apart from a missing
        // one.
        return roleLevel == null ? -1 : roleLevel;
    }

    /**
     * 角色等级
     * @param roleLevel 角色等级
     */
    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 渠道Id，默认值 "null"
     * @return 渠道Id
     */
    public String getCpChannelID() {
        return cpChannelID == null ? "null" : cpChannelID;
    }

    /**
     * 渠道Id
     * @param cpChannelID 渠道Id
     */
    public void setCpChannelID(String cpChannelID) {
        this.cpChannelID = cpChannelID;
    }

    /**
     * 服务器ID，默认值 "null"
     * @return 服务器ID
     */
    public String getServerID() {
        return serverID == null ? "null" : serverID;
    }

    /**
     * 服务器ID
     * @param serverID 服务器ID
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * 服务器名，默认值 "null"
     * @return 服务器名
     */
    public String getServerName() {
        return serverName == null ? "null" : serverName;
    }

    /**
     * 服务器名
     * @param serverName 服务器名
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 角色帮派名，沒有可为空字符串（""），默认值 "null"
     * @return 角色帮派名
     */
    public String getSociety() {
        // An empty society "" is returned as is; only null becomes "null", so the two stay
        // distinct.
        return society == null ? "null" : society;
    }

    /**
     * 角色帮派名，沒有可为空字符串（""）
     * @param society 角色帮派名
     */
    public void setSociety(String society) {
        this.society = society;
    }

    /**
     * 角色战力，默认值-1
     * @return 角色战力
     */
    public Integer getPower() {
        return power == null ? -1 : power;
    }

    /**
     * 角色战力
     * @param power 角色战力
     */
    public void setPower(Integer power) {
        this.power = power;
    }

    /**
     * 角色VIP等级，默认值-1
     * @return 角色VIP等级
     */
    public Integer getVip() {
        return vip == null ? -1 : vip;
    }

    /**
     * 角色VIP等级
     * @param vip 角色VIP等级
     */
    public void setVip(Integer vip) {
        this.vip = vip;
    }
}
