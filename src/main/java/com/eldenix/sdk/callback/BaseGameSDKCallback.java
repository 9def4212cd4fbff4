package com.eldenix.sdk.callback;

import android.os.Bundle;

/**
 * The game's callback for one SDK request (init, login, pay...), kept by CallbackManager.
 */
public interface BaseGameSDKCallback {

    void onSuccess(int type, Bundle data);

    void onFailure(int code, String reason);
}
