/*
 * Fetches the announcement text from the server and shows it in a NoticeDialog that the shared
 * instance keeps. showNoticeDialog reuses or rebuilds that dialog for the current SDK context and
 * then calls noticeRequest, which posts to NOTICE_URL and returns the content field. If the text
 * arrives, the dialog opens with it and the caller's dismiss callback attached. If not, that
 * callback is called at once, so the caller's next step runs either way.
 */
package com.eldenix.sdk.manager;

import android.content.Context;

import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.NoticeDialog;

public class NoticeManager {

    private static NoticeManager instance;
    private NoticeDialog noticeDialog;
    /**
     * Holds the context the dialog was built on. It is compared by reference to decide whether the
     * cached dialog can be reused.
     */
    private Context noticeContext;

    public static NoticeManager getInstance(){
        if(instance == null){
            synchronized(NoticeManager.class){
                if(instance == null){
                    instance = new NoticeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Success needs both code 1 and non-null data. A reply without a content key still counts as
     * success, and its text is passed through as whatever optString returns.
     */
    public void noticeRequest(final Context context,final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError (String errorMsg) {
                Logger.e("noticeRequest error:" + errorMsg);
                // A transport error ends in onFailure with no toast, leaving it to the caller what
                // to show.
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("noticeRequest success:" + resultCode.toString());
                if (resultCode.code == 1&&resultCode.data != null) {
                    String content = resultCode.data.optString("content");
                    callback.onFinished(content);
                } else {
                    callback.onFailure();
                }
            }
        };
        HttpRequestEntity requestEntity = new HttpRequestEntity();
        DoRequestUtils.doRequest(context,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("NOTICE_URL"),context,requestEntity,"sdk_get_notice_loading"));
    }

    public void showNoticeDialog(final NoticeDialog.DialogDismissCallback callback){
        final Context context = SdkAppManager.getInstance().getContext();
        // The dialog is built on the current context and reused while that context stays, so it
        // never shows on the window of an activity that has gone.
        if(noticeDialog == null || noticeContext != context){
            noticeDialog = new NoticeDialog(context);
            noticeContext = context;
        }
        // The dialog is prepared before the request. The network reply decides whether it is shown
        // or skipped.
        noticeRequest(context,new SdkCallback() {
            @Override
            public void onFailure() {
                // With no notice to show, the caller's dismiss callback runs straight away as if
                // the dialog had been closed.
                callback.onDismiss();
            }

            @Override
            public void onFinished(String msg) {
                noticeDialog.show();
                noticeDialog.setNoticeMsg(msg);
                // The caller's callback is attached after show, so it is set on the dialog that is
                // now on screen.
                noticeDialog.setDismissListener(callback);
            }
        });
    }
}
