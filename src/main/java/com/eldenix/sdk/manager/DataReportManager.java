/*
 * Reports a game role's current state to DATA_REPORT_ROLE_UPDATE and does nothing further with the
 * answer. reportRoleUpdateData copies the role, server and extra fields from GameRoleInfo into
 * request parameters, together with the current user's login account. The callback only logs, so
 * neither success nor failure reaches the caller.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.os.Bundle;

import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;

/**
 *  数据上报
 */

public class DataReportManager {

    private static DataReportManager instance;

    public static DataReportManager getInstance() {
        if (instance == null) {
            synchronized(CodeManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is returned or called back, so the caller cannot know whether the report arrived.
     */
    public void reportRoleUpdateData(Activity activity, GameRoleInfo roleInfo) {
        Logger.i("reportEnterGameServerData():" + roleInfo.toString());
        Bundle params = new Bundle();
        params.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        params.putString("roleid", roleInfo.getRoleId());
        params.putString("rolename", roleInfo.getRoleName());
        params.putString("level", roleInfo.getRoleLevel());
        // Every role field is sent as a string, exactly as GameRoleInfo returns it.
        params.putString("balance", roleInfo.getRoleBalance());
        params.putString("fightvalue", roleInfo.getRolePower());
        params.putString("serverid", roleInfo.getServerId());
        params.putString("servername", roleInfo.getServerName());
        params.putString("ext", roleInfo.getExtParams());
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(params);
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("reportRoleUpdateData error:" + error);
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("reportRoleUpdateData success:" + resultCode.toString());
            }
        };
        // This uses the RequestModel overload that takes a boolean, where the other managers pass
        // a loading resource name.
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName("DATA_REPORT_ROLE_UPDATE"), activity, httpRequestEntity, false);
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }
}
