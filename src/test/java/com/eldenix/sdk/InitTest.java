/*
 * Robolectric tests of SDK start-up through the game activity, answered by StandInServer. The
 * first two check what startGame leaves behind: ids in UserInformation, a LoadingDialog, the init
 * success line on screen, and the float-view flags that InitConfigManager takes from the server's
 * settings or keeps when that block is absent. The third drives DoRequestUtils directly through a
 * failing GET, a reply that ends early, and URL parameter encoding. The fourth removes the game-id
 * meta-data and sends a request with a sign the server refuses.
 */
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
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.view.LoadingDialog;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** sdkInit collects the device and channel info and applies the server's init config. */
public class InitTest extends SdkTestCase {

    @Test
    public void initCollectsInfoFetchesConfigWithLoadingDialogAndReports10000() throws Exception {
        // This must be set before startGame sends the init request; the test expects it to turn
        // the game-box flag on.
        StandInServer.settings().getJSONObject("floatView").getJSONObject("mp").put("open", 1);
        UnityPlayerActivity game = startGame();

        UserInformation info = UserInformation.getInstance();
        // The ids are checked right after setup, before any waitUntil, so they must already be
        // filled while the activity starts.
        assertEquals("1001", info.getData_game_id());
        assertEquals("1", info.getData_agent_id());
        assertEquals("0", info.getData_agent_pid());
        assertEquals(app.getPackageName(), info.getData_package_name());
        // Success is expected on screen while the loading dialog is still the latest dialog, so
        // onSuccess 10000 does not wait for the config to be applied.
        assertTrue(latestDialog() instanceof LoadingDialog);
        assertTrue(screenText(game).contains("init onSuccess 10000"));

        // waitUntil idles the main looper, where replies are delivered, until the flag flips;
        // after that the dialog must be closed.
        waitUntil("init config", () -> InitConfigManager.getInstance().isShowFloatGameBox());
        assertFalse(latestDialog().isShowing());
        assertEquals("com.example.gamebox", InitConfigManager.getInstance().getBoxPackageName());
        assertTrue(InitConfigManager.getInstance().isShowFloatAward());
        assertTrue(InitConfigManager.getInstance().isShowFloatShare());
    }

    @Test
    public void initConfigWithoutAFloatViewKeepsTheDefaults() {
        // Without the floatView block the game-box flag must stay false.
        StandInServer.settings().remove("floatView");
        UnityPlayerActivity game = startGame();
        assertTrue(screenText(game).contains("init onSuccess 10000"));
        // The test waits on the dialog rather than on a flag, because no flag changes here; settle
        // then gives any late reply time to land.
        waitUntil("init config", () -> !latestDialog().isShowing());
        settle();
        assertFalse(InitConfigManager.getInstance().isShowFloatGameBox());
    }

    @Test
    public void everyRequestIsAnsweredAndGetValuesAreEncoded() throws Exception {
        List<String> replies = new ArrayList<>();
        DataCallback<ResultCode> callback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                replies.add(error);
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                replies.add(result.msg);
            }
        };
        // The process's first request is a GET: it is sent (the server has no such page).
        DoRequestUtils.doGetRequest(app, callback, new RequestModel(Constant.INIT_URL, app, new HashMap<>(), false));
        waitUntil("the GET's answer", () -> replies.size() == 1);
        // This text has an ASCII comma, while the cut-off case below expects a full-width one, so
        // the assertions tell the two failure paths apart.
        assertEquals("网络异常,请检查后重试", replies.get(0));

        // A reply cut off halfway: the loading dialog goes and the caller hears of it.
        UnityPlayerActivity game = startGame();
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    // Content-Length promises 100 bytes but only 3 follow, so the client reaches
                    // end of stream in the middle of the body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
                    // Shutting the output down sends the end of stream at once; the read then
                    // drains the request until the client closes.
                    s.shutdownOutput();
                    s.getInputStream().readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            DoRequestUtils.doRequest(game, callback, new RequestModel("http://127.0.0.1:" + cut.getLocalPort() + "/sdk/init",
                    game, new HttpRequestEntity(), "sdk_loading"));
            // Waiting inside the try block keeps the server socket open until the failure has been
            // handled.
            waitUntil("the cut-off reply's failure", () -> replies.size() == 2);
        }
        assertEquals("网络异常，请检查后重试", replies.get(1));
        // The request named a loading resource, and its failure must leave no dialog showing.
        assertFalse(latestDialog().isShowing());

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userid", "a&b=c d");
        // Values are percent-encoded with a space as %20: "a&b=c d" becomes "a%26b%3Dc%20d", so &
        // and = cannot split the parameter.
        assertEquals(Constant.INIT_URL + "?userid=a%26b%3Dc%20d", NetworkUtils.parseMap2URLParams(Constant.INIT_URL, params));
    }

    @Test
    public void missingGameIdIsToastedAndAWrongSignIsRefused() throws Exception {
        // The key is removed from the installed package's meta-data before startGame, so sdkInit
        // finds no game id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("ELDENIX.SDK.GAMEID");
        UnityPlayerActivity game = startGame();
        assertEquals("请在AndroidManifest.xml中的[meta-data]配置ELDENIX.SDK.GAMEID", lastToast());

        List<ResultCode> replies = new ArrayList<>();
        Bundle wrongSign = new Bundle();
        // A well-formed 32-character hex sign that the server is expected to reject.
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
        // The refusal arrives through callbackSuccess with code 0 rather than through
        // callbackError, which is why replies are collected there.
        assertEquals(0, replies.get(0).code);
        assertEquals("签名错误", replies.get(0).msg);
    }
}
