/*
 * Shows a dialog that cannot be cancelled, holding an account and a password. It then draws the
 * dialog's own window to a bitmap, saves it as an image file and registers that file for the
 * gallery. showDialog() shows the dialog and posts a job to mHandler. The job renders the decor
 * view through BitmapUtils and saves it through FileUtils, then sends MSG_OK with the file path,
 * or MSG_ERROR, back to mHandler. The handler is built in onCreate, which runs on the first
 * show(). It switches the title icon and tip through setTipsState and, on success, asks for a
 * media scan. The OK button runs the dismiss callback and closes the dialog.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.image.BitmapUtils;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.io.File;

/**
 * 登录密码截图保存效果的dialog
 */
public class AccountImageDialog extends Dialog implements View.OnClickListener {
    /**
     * The states accepted by setTipsState; each one selects one icon and one of the tip strings
     * below.
     */
    public static final int STATE_SAVE_ERROR = -1;
    public static final int STATE_SAVING = 0;
    public static final int STATE_SAVE_OK = 1;

    public static final String TIPS_ACCOUNTINFO_SAVE_OK = "图片保存成功！";

    public static final String TIPS_ACCOUNTINFO_SAVE_ERROR = "图片保存失败！请截屏保存";

    public static final String TIPS_ACCOUNTINFO_SAVING = "帐号截图自动保存到相册中..";

    public static final String TIPS_ACCOUNTINFO_SAVE_OK_TIPS = "若此图片自动保存失败，您可自行截图保存至相册";

    private TextView tv_save_account, tv_save_pwd;
    private TextView tv_title;
    private Button btn_ok;

    private Handler mHandler;

    private DialogDismissCallback dismissListener;
    /**
     * Message codes for mHandler; the handler treats any code other than MSG_OK as a failure.
     */
    private static final int MSG_ERROR = -100;
    private static final int MSG_OK = 100;
    private Context mContext;

    public AccountImageDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // Neither the back key nor a touch outside closes the dialog, so the OK button's pop() is
        // the way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // A Handler built without a Looper binds to the looper of the thread running onCreate,
        // which is the thread that showed the dialog. Results posted from the save callback are
        // therefore handled there and may update views.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_OK) {
                    String fileName = (String) msg.obj;
                    Logger.i("保存截图成功:" + fileName);
                    setTipsState(STATE_SAVE_OK);
                    // The success tip is already shown before this check. For an empty name only a
                    // toast is added, and returning false passes the message on to the Handler's
                    // own handleMessage.
                    if (TextUtils.isEmpty(fileName)) {
                        CommonUtils.showToast(getContext(), "图片保存失败，请开启[存储权限]后重试!");
                        return false;
                    }
                    // The cut keeps the leading separator; for example, /x/y/a.jpg gives /a.jpg.
                    // This short name is only logged.
                    int lastIndex = fileName.lastIndexOf(File.separator);
                    String tmpFileName = fileName.substring(lastIndex);
                    Logger.d("onImageLoaded ，fileName：" + tmpFileName);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, fileName);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Registers the saved JPEG with the media store and asks for a media scan, so
                    // the image shows up in the gallery. From Android 10 the media store refuses a
                    // file path (_data) and throws, so there only the scan is asked for.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    getContext().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
                } else {
                    Logger.i("帐号截图自动保存失败，请手动截屏保存！");
                    setTipsState(STATE_SAVE_ERROR);
                }
                return true;
            }
        });
    }

    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_SAVE_ACCOUNT")));
        tv_title = findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        tv_save_account = findViewById(ResourceMan.getResourceId(getContext(), "tv_save_account"));
        tv_save_pwd = findViewById(ResourceMan.getResourceId(getContext(), "tv_save_pwd"));
        btn_ok = findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is given this listener in initView, so clicks from any other id do nothing.
        if (btn_ok.getId() == v.getId()) {
            pop();
        }
    }

    /**
     * The callback runs before dismiss(), so it still sees the dialog showing.
     */
    private void pop() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }


    /**
     * The text views exist only after onCreate, which runs on the first show(); a call made before
     * that changes nothing.
     */
    public void setAccountInfo(String account, String pwd) {
        if (tv_save_account != null && tv_save_pwd != null) {
            tv_save_account.setText(account);
            tv_save_pwd.setText(pwd);
        }
    }

    /**
     * 设置提示
     */
    public void setTips(String tips) {
        if (tv_title != null) {
            tv_title.setText(tips);
        }
    }

    /**
     * 根据状态，设置提示
     */
    public void setTipsState(int state) {
        // Only the three STATE_ constants set a drawable; any other value leaves drawableId at -1
        // and tips empty, and getDrawable then has no valid id to resolve.
        int drawableId = -1;
        String tips = "";
        switch (state) {
            case STATE_SAVE_OK:
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_ICON_OK"));
                tips = TIPS_ACCOUNTINFO_SAVE_OK;
                break;
            case STATE_SAVE_ERROR:
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_ICON_ERROR"));
                tips = TIPS_ACCOUNTINFO_SAVE_ERROR;
                break;
            case STATE_SAVING:
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_DRAWABLE_LOADING"));
                tips = TIPS_ACCOUNTINFO_SAVING;
                break;
        }
        if (tv_title != null) {
            Drawable drawable = getContext().getResources().getDrawable(drawableId);
            tv_title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);//设置图标
            // The icon is drawn to the left of the tip text, 20 px away from it.
            tv_title.setCompoundDrawablePadding(20);
            tv_title.setText(tips);
        }
    }


    /**
     * show() runs onCreate on first use, which creates the views and mHandler, so mHandler exists
     * before post is called. Posting defers the capture until the current UI work is done, after
     * the dialog has started showing.
     */
    public void showDialog() {
        if (!this.isShowing()) {
            this.show();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("开始处理保存图片逻辑");
                BitmapUtils.convertViewToBitmap(getWindow(), getWindow().getDecorView(), new BitmapUtils.CacheResultCallback() {
                    @Override
                    public void result(Bitmap bitmap) {
                        try {
                            // The name joins the app name, a fixed label and the current time in
                            // milliseconds, so captures made in different milliseconds get
                            // distinct names. An empty return from saveBitmap is treated as a
                            // failed save.
                            String fileName = new FileUtils(mContext).saveBitmap(CommonUtils.getAppName(getContext()) + "_" + "帐号截图" + System.currentTimeMillis(), bitmap);
                            // The result is handed to mHandler instead of touching views here, so
                            // the tip and the media scan run on the handler's thread.
                            Message message = new Message();
                            if (!TextUtils.isEmpty(fileName)) {
                                message.what = MSG_OK;
                            } else
                                message.what = MSG_ERROR;
                            message.obj = fileName;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                });

            }
        });
    }

    /**
     * 关闭回调
     */
    public interface DialogDismissCallback {
        void onDismiss();//返回
    }
}
