package com.eldenix.sdk.floatview;

import android.app.Activity;

/**
 * What the float ball offers to FloatViewManager.
 */
public interface IFloat {

    void hideView();

    void setTextTipVouchersCount(int count);

    void stopWatchDog();

    void notifyUpdate();

    void startFloatView(Activity activity);
}
