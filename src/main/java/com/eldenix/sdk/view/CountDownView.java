/*
 * Acts as the "get verification code" button: a frame holding a RoundTextView whose label, colour
 * and background follow the button's enabled state. startCountDownTime runs a 60 s timer with 1 s
 * ticks that shows the seconds left. When the timer finishes, reset() re-enables the button. The
 * static isSendCodeValid is cleared on each tick and set back by reset(). prepareCountDownTime
 * shows the default label disabled without starting a timer. cancelCountDownTime stops the timer
 * without calling reset().
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.DateTimeUtil;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * 刷新验证码，60秒 倒计时
 */
public class CountDownView extends FrameLayout {

    private static final long MILLIS_IN_FUTURE = 1 * 60 * 1000;  //总时长,60秒(60s)
    private static final long COUNTDOWN_INTERVAL = 1 * 1000;   //计时的间隔,1秒(1s)
    private MyCountDownTimer mMyCountDownTimer;
    private RoundTextView mTextView;
    private Context mContext;
    /**
     * Static, so it is shared by every instance: a tick in any view clears it and any reset sets
     * it.
     */
    public static boolean isSendCodeValid = true;
    private float textSize = 12.0f;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        // Inflated with no parent, so addView gives the label the frame's default layout params.
        mTextView = (RoundTextView) LayoutInflater.from(mContext).inflate(ResourceMan
                .getLayoutId(this.mContext, SdkAppManager.getInstance().getResName("SDK_COUNT_DOWN_LAYOUT")), null);
        addView(mTextView);
    }

    public void cancelCountDownTime() {
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    public void prepareCountDownTime() {
        mTextView.setTextSize(textSize);
        mTextView.setText(ResourceMan.getStringId(mContext, SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE")));
        setEnabled(false);
    }


    public void reset() {
        mTextView.setTextSize(textSize);
        mTextView.setText(ResourceMan.getStringId(mContext, SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE")));
        mTextView.setTextColor(Color.parseColor("#86a6cb"));
        this.setEnabled(true);
        isSendCodeValid = true;
    }

    /**
     * Enables or disables the inner label too, and swaps the background between the on and off
     * drawables.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextView.setEnabled(enabled);
        if (enabled) {
            //确定可以再次发送验证码
            setBackgroundResource(ResourceMan.getDrawableId(mContext, "sdk_icon_getcode_on"));
        } else {
            setBackgroundResource(ResourceMan.getDrawableId(mContext, "sdk_icon_getcode_off"));
        }
    }

    /**
     * Each call makes a new timer and keeps only its reference, so cancelCountDownTime stops the
     * most recent one.
     */
    public void startCountDownTime() {
        mMyCountDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
        mMyCountDownTimer.start();
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer ticks once at start, with about 60000 ms left, and then roughly every
            // second. The label shows the remaining time through DateTimeUtil.getSecond, followed
            // by 秒.
            mTextView.setTextSize(textSize);
            mTextView.setTextColor(Color.parseColor("#86a6cb"));
            isSendCodeValid = false;
            mTextView.setText(DateTimeUtil.getSecond(millisUntilFinished) + "秒");
        }

        @Override
        public void onFinish() {
            // Reached only when the full 60 s elapse. A cancelled timer never calls onFinish, so
            // after cancelCountDownTime the caller must call reset() to re-enable the button.
            reset();
        }
    }
}
