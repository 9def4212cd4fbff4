/*
 * Acts as the splash screen and opens the Unity player activity once the splash ends.
 */
package com.pellalix.channelsdk;

import android.content.Intent;

import com.eldenix.sdk.activity.SdkSplashActivity;
import com.pellalix.unity.UnityPlayerActivity;

public class SplashActivity extends SdkSplashActivity {

    /**
     * 闪屏结束后进入游戏主界面
     */
    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        // Removes the splash from the back stack.
        finish();
    }
}
