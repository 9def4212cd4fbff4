package com.eldenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.view.LoadingDialog;
import com.pellalix.unity.NirvanaPlayerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** J2: sdkInit collects the device and channel info and applies the server's init config. */
public class InitTest extends SdkTestCase {

    @Test
    public void initCollectsInfoFetchesConfigWithLoadingDialogAndReports10000() throws Exception {
        StandInServer.settings().getJSONObject("floatView").getJSONObject("mp").put("open", 1);
        NirvanaPlayerActivity game = startGame();

        UserInformation info = UserInformation.getInstance();
        assertEquals("1001", info.getData_game_id());
        assertEquals("1", info.getData_agent_id());
        assertEquals("0", info.getData_agent_pid());
        assertEquals(app.getPackageName(), info.getData_package_name());
        assertTrue(latestDialog() instanceof LoadingDialog);
        assertTrue(screenText(game).contains("init onSuccess 10000"));

        waitUntil("init config", () -> InitConfigManager.getInstance().isShowFloatGameBox());
        assertFalse(latestDialog().isShowing());
        assertEquals("com.example.gamebox", InitConfigManager.getInstance().getBoxPackageName());
        assertTrue(InitConfigManager.getInstance().isShowFloatAward());
        assertTrue(InitConfigManager.getInstance().isShowFloatShare());
    }

    @Test
    public void missingGameIdIsToastedAndAWrongSignIsRefused() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("ELDENIX.SDK.GAMEID");
        NirvanaPlayerActivity game = startGame();
        assertEquals("请在AndroidManifest.xml中的[meta-data]配置ELDENIX.SDK.GAMEID", lastToast());

        List<ResultCode> replies = new ArrayList<>();
        Bundle wrongSign = new Bundle();
        wrongSign.putString("sign", "0123456789abcdef0123456789abcdef");
        DoRequestUtils.doRequest(game, new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                replies.add(result);
            }
        }, new RequestModel(UrlManager.getInstance().getUrlByName("INIT_URL"), game, new HttpRequestEntity(wrongSign), false));
        waitUntil("the refusal", () -> !replies.isEmpty());
        assertEquals(0, replies.get(0).code);
        assertEquals("签名错误", replies.get(0).msg);
    }
}
