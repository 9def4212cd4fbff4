/*
 * Holds one role's fields as a plain bean: the game sets each value through its setter, other code
 * reads them back through the getters, and toString gives a one-line form for logs. Nothing is
 * checked or converted, so any field left unset stays null.
 */
package com.eldenix.sdk.model;

/**
 * The player's role as the game fills it, reported to the server.
 */
public class GameRoleInfo {

    private String roleId;
    private String roleName;
    /**
     * Level, balance and power are kept as text, not numbers, so whatever the game passes is
     * stored as given, with no parsing or range check.
     */
    private String roleLevel;
    private String roleBalance;
    private String rolePower;
    private String serverId;
    private String serverName;
    /**
     * Free-form extra data; nothing in this class reads or splits its contents.
     */
    private String extParams;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    @Override
    public String toString() {
        // A null field prints as the word null, e.g. an unset serverName shows as serverName=null.
        return "GameRoleInfo{" +
                "roleId=" + roleId + ", " +
                "roleName=" + roleName + ", " +
                "roleLevel=" + roleLevel + ", " +
                "roleBalance=" + roleBalance + ", " +
                "rolePower=" + rolePower + ", " +
                "serverId=" + serverId + ", " +
                "serverName=" + serverName + ", " +
                "extParams=" + extParams +
                "}";
    }
}
