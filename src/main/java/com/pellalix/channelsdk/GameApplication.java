/*
 * Serves as the game's Application and keeps GameSdkApplication's startup unchanged.
 */
package com.pellalix.channelsdk;

import com.eldenix.sdk.GameSdkApplication;

/**
 * 在需要自定义Application的地方继承<code>GameSdkApplication</code>
 */
public class GameApplication extends GameSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
