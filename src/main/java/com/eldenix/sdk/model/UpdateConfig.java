/*
 * A plain bean that the update flow fills through its setters and reads back through its getters;
 * nothing here downloads anything or compares versions.
 */
package com.eldenix.sdk.model;

/**
 * What the update dialog shows and downloads.
 */
public class UpdateConfig {

    /**
     * An int code that this class does not interpret; it is 0 until set.
     */
    private int updateType;
    private String updateUrl;
    private String updateVersion;
    private String updateMsg;

    /**
     * Leaves every string null until its setter runs.
     */
    public UpdateConfig() {
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }
}
