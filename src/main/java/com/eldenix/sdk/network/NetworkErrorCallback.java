/*
 * Splits a failed request into no network at all, or an error message from the server.
 */
package com.eldenix.sdk.network;

public interface NetworkErrorCallback {

    void onNetworkError();

    void onServerError(String error);
}
