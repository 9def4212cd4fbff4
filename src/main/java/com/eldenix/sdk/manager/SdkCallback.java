package com.eldenix.sdk.manager;

/**
 * Result of a manager request: the reply data, or a failure.
 */
public interface SdkCallback {

    void onFinished(String info);

    void onFailure();
}
