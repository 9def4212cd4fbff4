package com.eldenix.sdk.network;

/**
 * Result of one NetworkUtils request: the decoded reply, or a failure.
 */
public interface NetworkCallback<T> {

    void onFailure();

    void onSuccess(T response);
}
