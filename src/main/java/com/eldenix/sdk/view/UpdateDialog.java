/*
 * Shows an update prompt built from an UpdateConfig and, for update type 1, runs an in-app
 * download through a Downloader whose listener callbacks feed handleState. onCreate inflates the
 * layout, applies the config's message and button visibility, then picks the starting state.
 * handleState switches among the prompt, downloading and finished panels and starts or stops the
 * spinner animation. mProgress is written by the download listener and displayed by handleState.
 * Clicks on either action button validate the URL and start the download, and the close icon runs
 * pop(), which notifies dismissListener before dismissing.
 */
package com.eldenix.sdk.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.UpdateConfig;
import com.eldenix.sdk.network.download.DownloadListener;
import com.eldenix.sdk.network.download.Downloader;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private UpdateConfig updateConfig;

    private View update_view_init;
    private TextView tv_msg;
    private Button btn_ok;
    private View update_view_downloading;
    private ImageView iv_update_outer;
    private TextView tv_update_tips;
    private LinearLayout ll_update_progress;
    private TextView tv_update_progress;
    private ProgressBar pb_update_download;
    private View update_view_download_finish;
    private Button btn_update_finish;
    private ImageView iv_close;
    /* 对话框显示状态 */
    private final int STATE_DOWN_UPDATE_OUT = -1; // 外部下载更新状态
    /**
     * handleState groups these values: 1 and -1 show the prompt panel, 2 to 4 the downloading
     * panel, and 5 the finished panel.
     */
    private final int STATE_DOWN_INIT = 1; // 初始状态-提示更新
    private final int STATE_DOWN_START = 2; // 开始下载
    private final int STATE_DOWN_PAUSE = 3;   // 暂停下载
    private final int STATE_DOWNLOADING = 4;  // 下载进度
    private final int STATE_DOWN_FINISH = 5;  // 下载完成
    /* 旋转动画是否正在运行 */
    public boolean isAnimateRunning = false;
    /**
     * Created on the first entry into a downloading state and cancelled on leaving those states or
     * on stop; isAnimateRunning prevents a second animator from being started.
     */
    private ObjectAnimator updateAnim;
    /* 是否强制更新 */
    private boolean isForce = true;
    /* 更新进度 */
    private int mProgress = 0;
    /* 更新下载器 */
    private Downloader downloader;
    /* 对话框消失的 Listener */
    private DialogDismissCallback dismissListener;

    public UpdateDialog(Context context, UpdateConfig updateConfig) {
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
        this.updateConfig = updateConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before setUpdateConfig, which writes into tv_msg and btn_ok.
        initView();
        setCanceledOnTouchOutside(false);
        // When forced, the back key cannot cancel and the close icon is hidden.
        if (isForce) {
            setCancelable(false);
            iv_close.setVisibility(View.GONE);
        } else {
            setCancelable(true);
            iv_close.setVisibility(View.VISIBLE);
        }
        setUpdateConfig(updateConfig);
        // 更新类型 1 为内部下载
        if (updateConfig.getUpdateType() == 1) {
            // 内部下载逻辑
            initDownloader();
            // initDownloader runs first so the listener is wired before any click; other update
            // types get no downloader, which is why onClick null-checks it.
            handleState(STATE_DOWN_INIT);
        } else {
            //外部下载更新 只有更新提示界面
            handleState(STATE_DOWN_UPDATE_OUT);
        }
    }

    /* 初始化界面 */
    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_UPDATE")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));
        update_view_init = findViewById(ResourceMan.getResourceId(getContext(), "update_view_init"));
        tv_msg = findViewById(ResourceMan.getResourceId(getContext(), "tv_msg"));
        btn_ok = findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        update_view_downloading = findViewById(ResourceMan.getResourceId(getContext(), "update_view_downloading"));
        iv_update_outer = findViewById(ResourceMan.getResourceId(getContext(), "iv_update_outer"));
        tv_update_tips = findViewById(ResourceMan.getResourceId(getContext(), "tv_update_tips"));
        ll_update_progress = findViewById(ResourceMan.getResourceId(getContext(), "ll_update_progress"));
        tv_update_progress = findViewById(ResourceMan.getResourceId(getContext(), "tv_update_progress"));
        pb_update_download = findViewById(ResourceMan.getResourceId(getContext(), "pb_update_download"));
        update_view_download_finish = findViewById(ResourceMan.getResourceId(getContext(), "update_view_download_finish"));
        btn_update_finish = findViewById(ResourceMan.getResourceId(getContext(), "btn_update_finish"));

        mProgress = 0;
        pb_update_download.setProgress(0);

        btn_ok.setOnClickListener(this);
        btn_update_finish.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * 对话框 根据 state 显示不同的界面
     */
    private void handleState(int state) {
        // Each panel's visibility is set on every call, so for any of the defined states exactly
        // one of the prompt, downloading and finished panels is visible.
        Logger.i("update handleState(), state:" + state);
        if (state == STATE_DOWN_INIT || state == STATE_DOWN_UPDATE_OUT) {
            update_view_init.setVisibility(View.VISIBLE);
        } else {
            update_view_init.setVisibility(View.GONE);
        }

        if (state == STATE_DOWN_START || state == STATE_DOWN_PAUSE || state == STATE_DOWNLOADING) {
            update_view_downloading.setVisibility(View.VISIBLE);
        } else {
            update_view_downloading.setVisibility(View.GONE);
        }

        if (state == STATE_DOWN_FINISH) {
            update_view_download_finish.setVisibility(View.VISIBLE);
        } else {
            update_view_download_finish.setVisibility(View.GONE);
        }

        // 旋转更新动画 控制
        if (state == STATE_DOWN_START || state == STATE_DOWN_PAUSE || state == STATE_DOWNLOADING) {
            if (state == STATE_DOWN_START) {
                tv_update_tips.setVisibility(View.VISIBLE);
            } else {
                tv_update_tips.setVisibility(View.GONE);
            }

            if (state == STATE_DOWNLOADING || state == STATE_DOWN_PAUSE) {
                ll_update_progress.setVisibility(View.VISIBLE);
            } else {
                ll_update_progress.setVisibility(View.GONE);
            }

            // Progress callbacks call this repeatedly; the flag keeps one endless 1.2 s rotation
            // running instead of stacking a new animator per update.
            if (!isAnimateRunning) {
                updateAnim = ObjectAnimator.ofFloat(iv_update_outer,
                        "rotation", 0f, 360f).setDuration(1200);
                updateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                updateAnim.setRepeatCount(ObjectAnimator.INFINITE);
                updateAnim.setRepeatMode(ObjectAnimator.RESTART);
                updateAnim.start();
                isAnimateRunning = true;
            }

            // START shows only the tip text; for PAUSE and DOWNLOADING the bar and label take
            // mProgress, so a value of 25 sets the bar to 25 and ends the label with "25 %".
            if (state != STATE_DOWN_START && pb_update_download != null && mProgress >= 0) {
                pb_update_download.setProgress(mProgress);
                if (state == STATE_DOWNLOADING) {
                    tv_update_progress.setText("更新中 - " + mProgress + " %");
                } else if (state == STATE_DOWN_PAUSE) {
                    tv_update_progress.setText("更新已暂停，请在 [下载管理] 中继续");
                }
            }

        } else if (updateAnim != null) {
            // The spinner's view is gone: its endless rotation stops.
            updateAnim.cancel();
            isAnimateRunning = false;
        }
    }

    /**
     * Dismissed: the rotation stops; the next progress update starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (updateAnim != null) {
            updateAnim.cancel();
            isAnimateRunning = false;
        }
    }

    /**
     * 初始化内部下载器
     */
    private void initDownloader() {
        // Downloader receives the URL and version from the config, and the setters below apply
        // them again together with the update type.
        downloader = new Downloader(mContext, getUpdateConfig().getUpdateUrl(), getUpdateConfig().getUpdateVersion());
        downloader.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
                Logger.i("Downloader, onPause()");
                // Switches to the paused label while the bar keeps the last progress value.
                handleState(STATE_DOWN_PAUSE);
            }

            @Override
            public void onUpdate(long completeSize, long apkFileSize) {
                // Dividing as double avoids integer truncation to zero, and the cast then drops
                // the fraction: 1023 of 2048 bytes gives 49.95, shown as 49.
                mProgress = (int) ((double) completeSize / apkFileSize * 100);
                Logger.d("onUpdate, completeSize:" + mProgress + ",apkFileSize:" + apkFileSize + ",progress:" + mProgress);
                handleState(STATE_DOWNLOADING);
            }

            @Override
            public void onComplete() {
                mProgress = 100;
                Logger.i("Downloader, onComplete()");
                handleState(STATE_DOWN_FINISH);
            }

            @Override
            public void onError() {
            }
        });
        if (downloader != null) {
            downloader.setDownloadUrl(updateConfig.getUpdateUrl());
            downloader.setDownloadVersion(updateConfig.getUpdateVersion());
            downloader.setDownloadType(updateConfig.getUpdateType());
        }

    }

    /* 对话框消失的 Listener */
    public interface DialogDismissCallback {

        void onDismiss();
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        // The field keeps what was passed, null included; only the local variable is replaced by a
        // default UpdateConfig, so the text and button below still get values.
        this.updateConfig = updateConfig;
        if (updateConfig == null) {
            updateConfig = new UpdateConfig();
        }

        setUpdateMsg(updateConfig.getUpdateMsg());
        setUpdateUrl(updateConfig.getUpdateUrl());
    }

    /**
     * 设置提示文字
     */
    private void setUpdateMsg(String msg) {
        if (tv_msg != null) {
            tv_msg.setText(msg);
        }
    }

    /**
     * 设置更新按钮是否可见
     */
    private void setUpdateUrl(String url) {
        // Without a URL there is nothing to download, so the action button is hidden.
        if (!TextUtils.isEmpty(url)) {
            btn_ok.setVisibility(View.VISIBLE);
        } else {
            btn_ok.setVisibility(View.GONE);
        }
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    /**
     * dismissListener hears about the close before the dialog itself is dismissed.
     */
    private void pop() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The close icon only dismisses, while both action buttons share the download path below.
        if (v.getId() == iv_close.getId()) {
            pop();
        } else if (v.getId() == btn_ok.getId() || v.getId() == btn_update_finish.getId()) {
            // 所有按钮都走更新
            if (updateConfig == null || TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
                // A missing config or empty URL stops here with a toast, so down() never runs
                // without a link.
                CommonUtils.showToast(getContext().getApplicationContext(), "下载链接配置异常");
                return;
            }
            // 点击，下载文件
            if (updateConfig.getUpdateType() == 1) {
                // 内部下载逻辑

                if (downloader != null) {
                    // Progress, pause and completion then come back through the listener set in
                    // initDownloader and redraw the dialog via handleState.
                    downloader.down();
                }
            } else {
                // 外部下载逻辑
                Logger.e("外部下载更新：" + getUpdateConfig().getUpdateUrl());
            }
        }
    }


}
