/*
 * Shows a draggable floating logo in a PopupWindow over an activity's content view. When released,
 * the logo snaps to the left or right screen edge, and its edge and vertical offset are saved to
 * preferences. After 3.5 seconds at rest it shrinks and fades into a half-hidden tab. The touch
 * listener feeds raw screen coordinates into updateViewPosition, which moves the popup through
 * FloatViewManager.updateWindow, while a main-looper Handler runs the delayed fade and the tap
 * action that opens FloatDialog. isFloatViewStatic and isLeftShow are shared by the touch path,
 * the handler and the animation callbacks, and startFloatView must be called after construction to
 * place the window and arm the first fade.
 */
package com.eldenix.sdk.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;

public class FloatView extends PopupWindow implements IFloat {
    private static final String TAG = FloatView.class.getSimpleName();
    /**
     * Posted 3500 ms after the logo comes to rest; it is removed whenever the logo is dragged,
     * tapped or hidden, so the fade only runs after an idle period.
     */
    private static final int MSG_STATIC_ALPHA_HIDE = 1000;
    /**
     * Posted on a tap so that the dialog opens from the handler rather than inside the touch
     * callback.
     */
    private static final int MSG_STATIC_FLOAT_CLICK = 1001;
    private Context mContext;
    /**
     * Static, so each newly built FloatView replaces the handler that all instances post to.
     */
    private static Handler mHandler;
    public static int vouchersCount;
    private View mFloatLayout;
    private ViewGroup mParentView;
    private WindowManager.LayoutParams mParams;
    /**
     * True while the logo rests and waits for the fade; the fade message does nothing when it is
     * false, and drags and taps clear it.
     */
    private boolean isFloatViewStatic = true;
    /**
     * Edge the logo is docked to, saved under KEY_FLOAT_SIDE as 1 for left and 2 for right.
     */
    private boolean isLeftShow = true;
    private View rl_layout_small;
    private ImageView iv_small_logo;
    private FloatDialog floatDialog;
    /**
     * Latest raw pointer position, compared with the press position on release to tell a tap from
     * a drag.
     */
    private float xInScreen;
    public float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Offset of the touch inside the logo; subtracting it keeps the grabbed point under the finger
     * while dragging.
     */
    private float xInView;
    public float yInView;

    public FloatView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    /**
     * The handler is created here, before startFloatView or any touch can post to it.
     */
    public void init(Context context) {
        mContext = context;
        initView(mContext);
        initParams();
        initFloatHandler();
        initShowFloatView();
    }

    public void initView(Context context) {
        Logger.i("init float view");
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatLayout = inflater.inflate(ResourceMan.getLayoutId(context, "sdk_float_menu"), null);
        Activity activity = (Activity) mContext;
        // The first child of the decor view is the anchor for showAtLocation and for the dialog;
        // the cast needs the context to be an Activity.
        mParentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);

        //初始化view
        rl_layout_small = mFloatLayout.findViewById(ResourceMan.getResourceId(context, "rl_layout_small"));
        iv_small_logo = mFloatLayout.findViewById(ResourceMan.getResourceId(context, "iv_small_logo"));

        // A single listener on the logo handles both dragging and tapping.
        iv_small_logo.setOnTouchListener(touchListener);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        updateFloatLogo(false);
    }

    private void initParams() {
        // The params are created once; the MATCH_PARENT sizes are replaced with WRAP_CONTENT at
        // the end of this method.
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        // An absent preference defaults to 1 (left); any other stored value means right.
        isLeftShow = ApplicationPrefUtils.getInt(mContext, "KEY_FLOAT_SIDE", 1) == 1;

        //设置初始位置
        if (!isLeftShow) {
            // The right edge is screen width minus 50dp, e.g. a width of 1080 and 50dp = 150px at
            // density 3 give x = 930; screenWidth is set by FloatViewManager before construction.
            mParams.x = FloatViewManager.screenWidth - getFloatSize();
        } else {
            mParams.x = 0;
        }

        Logger.i("initParams，isFloatLeftShow():" + isFloatLeftShow() + ",mParams.x:" + mParams.x);

        // The default y is 17% of screen height, e.g. 1920 * 17 / 100 = 326 with integer division.
        mParams.y = ApplicationPrefUtils.getInt(mContext, "KEY_FLOAT_Y",
                ScreenUtils.getScreenHeight(mContext) * 17 / 100);

        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initFloatHandler() {
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_STATIC_ALPHA_HIDE:
                        //静止透明化
                        Logger.i("MSG_STATIC_ALPHA_HIDE");
                        // Runs only if the logo still rests; a drag during the delay both removes
                        // the message and clears the flag.
                        if (rl_layout_small != null && isFloatViewStatic) {
                            if (rl_layout_small.getVisibility() != View.VISIBLE) {
                                switchFloatShow(true);
                            }

                            // Translating by twice this margin moves the logo by its full measured
                            // width, e.g. 150px wide gives margin 75 and a 150px shift.
                            final int margin = iv_small_logo.getMeasuredWidth() / 2;
                            if (isLeftShow) {
                                // Left side: fades to 0.6, shrinks to 10% and slides left. On end,
                                // updateFloatLogo(true) swaps in the hide image and animates back
                                // to full scale with half the logo past the edge.
                                rl_layout_small.animate().alpha(0.6f).translationX(-margin * 2).scaleX(0.1f).scaleY(0.1f)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                isFloatViewStatic = false;
                                                updateFloatLogo(true);
                                            }
                                        });
                            } else {
                                // Right side: the translation is zeroed first so the slide starts
                                // from the docked spot; it then shrinks to 20% and slides right.
                                rl_layout_small.setTranslationX(0);
                                rl_layout_small.animate().alpha(0.6f).scaleX(0.2f).scaleY(0.2f).translationX(margin * 2)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                isFloatViewStatic = false;
                                                updateFloatLogo(true);
                                            }
                                        });
                            }
                        }
                        break;
                    case MSG_STATIC_FLOAT_CLICK:
                        Logger.i("MSG_STATIC_FLOAT_CLICK");
                        // updateViewPosition(true) snaps and saves the position but also schedules
                        // a fade; the next line removes that fade so the logo stays while the
                        // dialog opens.
                        updateViewPosition(true);
                        mHandler.removeMessages(MSG_STATIC_ALPHA_HIDE);
                        // The dialog is created on the first tap and reused after that.
                        if (floatDialog == null) {
                            floatDialog = new FloatDialog(mContext, FloatView.this);
                        }

                        // If the dialog is already open, a tap changes nothing; otherwise the full
                        // logo is restored and the dialog is told which side to open from.
                        if (!floatDialog.isShowing()) {
                            updateFloatLogo(false);
                            isFloatViewStatic = false;
                            floatDialog.updateTransitionState(isLeftShow);
                            floatDialog.show(mParentView);
                        }
                        break;
                }
            }
        };
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press and current screen positions start equal, so a press released without
                    // movement counts as a tap.
                    xInView = motionEvent.getX();
                    yInView = motionEvent.getY();
                    xDownInScreen = motionEvent.getRawX();
                    yDownInScreen = motionEvent.getRawY();
                    xInScreen = motionEvent.getRawX();
                    yInScreen = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = motionEvent.getRawX();
                    yInScreen = motionEvent.getRawY();
                    // While moving, the logo follows the finger without snapping or saving.
                    updateViewPosition(false);
                    break;
                case MotionEvent.ACTION_UP:
                    // small movement counts as a click
                    if (Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 10
                            && Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 10) {
                        Logger.i("float click! ");
                        // The half of the screen where the finger is decides the dock edge, e.g. x
                        // > 540 on a 1080-wide screen docks right.
                        if (xInScreen > FloatViewManager.screenWidth / 2) {
                            mParams.x = FloatViewManager.screenWidth - getFloatSize();
                            setFloatShowSide(false);
                        } else {
                            mParams.x = 0;
                            setFloatShowSide(true);
                        }
                        FloatViewManager.getInstance().updateWindow(mParams);
                        mHandler.sendEmptyMessage(MSG_STATIC_FLOAT_CLICK);
                    } else {
                        // A real drag is snapped to the nearest edge and saved.
                        updateViewPosition(true);
                    }
                    break;
            }
            // Consuming every event keeps the rest of the gesture on the logo.
            return true;
        }
    };

    private void initShowFloatView() {
        if (iv_small_logo != null) {
            isFloatViewStatic = true;
        }
    }

    /**
     * With slide true, the hide image is shown and the logo moves half its width past its edge, so
     * half stays visible; with false, the normal image and scale are restored at once.
     */
    private void updateFloatLogo(boolean slide) {
        if (iv_small_logo == null || rl_layout_small == null) {
            return;
        }
        int margin = iv_small_logo.getMeasuredWidth() / 2;

        if (slide) {
            iv_small_logo.setImageResource(ResourceMan.getDrawableId(mContext, "sdk_floatview_logo_hide"));
            // The hide listener stays on the animator; cleared here, or this animation's end
            // would run the hide listener again and restart itself without end.
            rl_layout_small.animate().setListener(null)
                    .translationX(isLeftShow ? (-margin) : (margin)).scaleX(1f).scaleY(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            iv_small_logo.setImageResource(ResourceMan.getDrawableId(mContext, "sdk_floatview_logo"));
            rl_layout_small.setScaleX(1);
            rl_layout_small.setScaleY(1);
        }
    }

    public void updateViewPosition(boolean isActionUp) {
        // Example: touch at raw (300,800) with in-view offset (40,30) places the window at
        // (260,770).
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        isFloatViewStatic = false;
        // Any movement cancels a pending fade.
        mHandler.removeMessages(MSG_STATIC_ALPHA_HIDE);

        if (isActionUp) {
            // On release, the left half docks at x = 0 and otherwise the logo docks at the right
            // edge.
            if (xInScreen < FloatViewManager.screenWidth / 2) {
                mParams.x = 0;
                isLeftShow = true;
            } else {
                mParams.x = FloatViewManager.screenWidth - getFloatSize();
                isLeftShow = false;
                rl_layout_small.setTranslationX(0);
            }
            // Dragging above the top leaves y negative, so it is clamped to 0 before saving.
            if (mParams.y < 0) {
                mParams.y = 0;
            }
            Logger.d(TAG, "updateViewPosition() x:" + mParams.x + ",y:" + mParams.y + ",isUp:" + isActionUp);
            // initParams reads these saved values the next time a FloatView is built.
            ApplicationPrefUtils.setInt(mContext, "KEY_FLOAT_Y", mParams.y);
            ApplicationPrefUtils.setInt(mContext, "KEY_FLOAT_SIDE", isLeftShow ? 1 : 2);
            handleFloatStaticStatus();
        }
        // Runs on every move, stopping any fade animation and restoring the full logo before the
        // window is moved.
        resetFloatViewState();
        FloatViewManager.getInstance().updateWindow(mParams);
    }

    private void handleFloatStaticStatus() {
        isFloatViewStatic = true;
        mHandler.sendEmptyMessageDelayed(MSG_STATIC_ALPHA_HIDE, 3500);
    }

    private void resetFloatViewState() {
        // The listener is cleared before cancel because cancelling an animator calls
        // onAnimationEnd, which would otherwise run the hide listener and swap in the hide image.
        rl_layout_small.animate().setListener(null).cancel();
        rl_layout_small.setScaleX(1);
        rl_layout_small.setScaleY(1);
        rl_layout_small.setAlpha(1);
        rl_layout_small.setRotation(0);
        rl_layout_small.setTranslationX(0);
        updateFloatLogo(false);
    }

    /**
     * 50dp converted to pixels; it is used as the logo width when docking to the right edge.
     */
    public int getFloatSize() {
        return ScreenUtils.dip2px(mContext, 50);
    }

    public void setFloatShowSide(boolean isLeftShow) {
        this.isLeftShow = isLeftShow;
    }

    public boolean isFloatLeftShow() {
        return isLeftShow;
    }

    private void switchFloatShow(boolean showSmallFloat) {
        Logger.d("switchFloatShow,isSmallFloatShow:" + showSmallFloat);
        rl_layout_small.setVisibility(showSmallFloat ? View.VISIBLE : View.GONE);
    }

    public int[] getFloatPosition() {
        return new int[]{mParams.x, mParams.y};
    }

    /**
     * 悬浮窗对话框更新ui
     */
    public void updateFloatDialogAccountLabel(String content) {
        if (floatDialog != null) {
            floatDialog.updateAccountLabel(content);
        }
    }

    @Override
    public void hideView() {
        // Pending fade and tap messages are dropped so none run after dismissal.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Dismisses only while showing and while the activity still runs.
        if (mContext != null && isShowing() && SDKUtil.isActivityRunning(mContext)) {
            dismiss();
        }
    }

    @Override
    public void setTextTipVouchersCount(int count) {

    }

    @Override
    public void stopWatchDog() {

    }

    @Override
    public void notifyUpdate() {
        if (floatDialog != null) {
            floatDialog.notifyUpdate();
        }
    }

    @Override
    public void startFloatView(Activity activity) {
        mContext = activity;
        if (mParentView != null && !isShowing()) {
            Logger.d("startFloatView() x:" + mParams.x + ",y:" + mParams.y);
            // TOP|LEFT gravity makes mParams.x and mParams.y offsets from the anchor window's
            // top-left corner.
            showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mParams.x, mParams.y);
        }

        // The fade is armed on every call, even when the popup was already showing.
        handleFloatStaticStatus();
    }
}
