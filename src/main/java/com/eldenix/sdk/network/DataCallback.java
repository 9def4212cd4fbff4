package com.eldenix.sdk.network;

/**
 * Result of DoRequestUtils: the parsed reply, or an error message.
 */
public interface DataCallback<T> {

    void callbackError(String error);

    void callbackSuccess(T data);
}
